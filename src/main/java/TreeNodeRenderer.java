import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

// =============================================================
// Renderer to colour the background of the tree view.
// =============================================================
class TreeNodeRenderer extends DefaultTreeCellRenderer {


    /**
     * Paints nodes with the tree's background colour and shows the item's label, its image and its
     * tooltip.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        ItemTree itemTree = (ItemTree) tree;

        setBackgroundNonSelectionColor(new Color(itemTree.background));

        Image image = null;
        if (node instanceof TreeNodeItem) {
            TreeNodeItem treeItem = (TreeNodeItem) node;

            setText(treeItem.label);

            if (treeItem.imageIndex != -1) {
                // The item's imageIndex indexes the shared images array; -1 means the item has no icon.
                image = devwin.images[treeItem.imageIndex];
                setIcon(new ImageIcon(image));
            }

            // A null or empty node tooltip clears the tooltip, because the renderer component is
            // reused for every node.
            if (treeItem.tooltip == null || treeItem.tooltip.equals("")) {
                setToolTipText(null);
            } else {
                setToolTipText(treeItem.tooltip);
            }
        }
        else {
            setToolTipText(null);
        }
        return this;
    }

}
