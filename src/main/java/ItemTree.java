/*
 * Swing tree that a command window drives through text commands and that reports mouse clicks back
 * as command strings. handleCommand creates, deletes, selects, expands and relabels nodes, finding
 * each by id in nodeList with findNode and notifying the DefaultTreeModel after a change. Clicks
 * become CLICK or DCLICK strings carrying the tree's itemId and the node id, sent through the
 * owner. Node images are looked up through a shared worker thread. sortChildren reorders a
 * parent's children in both the model and a parallel Vector.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree control owned by a CommandWindow; nodes are identified by their nodeId field and changed
 * through text commands.
 */
class ItemTree extends JTree implements ComponentListener {

    public ItemTree(int i, CommandWindow cwnd, int j) {
        super(new DefaultMutableTreeNode(""));
        nodeList = new Vector(10, 5);
        rootNodes = new Vector(10, 5);
        selectedNodeId = -1;
        owner = cwnd;
        itemId = i;
        background = j;
        // rootNode is the model root, the empty-label node created in the super call; top-level
        // nodes hang under it.
        rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)getModel()).getRoot();
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        scrollPane = new JScrollPane(this);
        setBackground(new Color(background));
        scrollPane.setBackground(new Color(background));
        setLargeModel(true);
        setFont(devwin.menuFont);
        // A toggle click count of 100 keeps double-clicks from expanding or collapsing nodes, so a
        // double-click only produces a DCLICK command.
        setToggleClickCount(100);
        setCellRenderer(new TreeNodeRenderer());
        // The ToolTipManager is shared, so the 100 ms initial delay applies to every registered
        // component, not just this tree.
        ToolTipManager.sharedInstance().registerComponent(this);
        ToolTipManager.sharedInstance().setInitialDelay(100);
        // The tree takes the size of the owner's content component for this itemId and hides that
        // component; if no slot is found the bounds stay unset.
        int k = owner.indexOfSlot(itemId);
        if(k != -1) {
            Component component = owner.getContentComponent(k);
            if(component != null) {
                setBounds(0, 0, component.getWidth(), component.getHeight());
                component.setVisible(false);
            }
        }
        addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent mouseevent) {
                String s;
                int l = getRowForLocation(mouseevent.getX(), mouseevent.getY());
                TreePath treepath = getPathForLocation(mouseevent.getX(), mouseevent.getY());
                // Row 0 is the root row and -1 means no row, so clicks there send nothing; every
                // deeper row is cast to TreeNodeItem.
                if(l <= 0)
                    return;
                TreeNodeItem treenodeitem = (TreeNodeItem)treepath.getLastPathComponent();
                // Only the left button moves selectedNodeId; middle and right clicks still report
                // the node.
                if(mouseevent.getButton() == MouseEvent.BUTTON1)
                    selectedNodeId = treenodeitem.nodeId;

                s = null;
                // Example: a right single-click on node 5 of item 12 sends
                // CLICK:IDN=12:LND=5:SCR=9998; a middle click uses 9999, and a left click has no
                // SCR part.
                if(mouseevent.getClickCount() <= 1) {
                    String s1 = "";
                    if(mouseevent.getButton() == MouseEvent.BUTTON2)
                        s1 = ":SCR=9999";
                    else
                    if(mouseevent.getButton() == MouseEvent.BUTTON3)
                        s1 = ":SCR=9998";
                    s = "CLICK:IDN=" + itemId + ":LND=" + treenodeitem.nodeId + s1;
                } else
                if(mouseevent.getButton() == MouseEvent.BUTTON1)
                    s = "DCLICK:IDN=" + itemId + ":LND=" + treenodeitem.nodeId;
                if(s != null)
                    owner.sendCommand(s, 0, true);
            }
            
            
        });
    }

    public void componentHidden(ComponentEvent componentevent) {
    }

    public void componentMoved(ComponentEvent componentevent) {
    }

    /**
     * Keeps the scroll pane over the resized component by copying its position and size, then
     * revalidates the pane's layout.
     */
    public void componentResized(ComponentEvent componentevent) {
        Component component = componentevent.getComponent();
        scrollPane.reshape(component.getX(), component.getY(), component.getWidth(), component.getHeight());
        scrollPane.validate();
    }

    public void componentShown(ComponentEvent componentevent) {
    }

    /**
     * Stores the text as the node's tooltip, not its label, and fires nodeChanged so the row is
     * redrawn; unknown ids are ignored.
     */
    void setNodeText(int i, String s) {
        TreeNodeItem treenodeitem = findNode(i);
        if(treenodeitem != null) {
            treenodeitem.tooltip = s;
            ((DefaultTreeModel)getModel()).nodeChanged(treenodeitem);
        }
    }

    /**
     * Dispatches on as[0] with fixed argument positions per command; unknown commands are ignored
     * and every path returns "No".
     */
    String handleCommand(String as[]) {
        String s = "No";
        if(as[0].equals("treeCreate"))
            return s;
        if(as[0].equals("treeSetNode")) {
            // For treeSetNode, as[2] is the new node id, as[3] the parent id with 0 meaning the
            // tree itself, and as[4] to as[6] go to the TreeNodeItem constructor.
            int i = Integer.parseInt(as[2]);
            int j = Integer.parseInt(as[3]);
            int l = Integer.parseInt(as[6]);
            Object obj;
            String s4;
            if(j == 0) {
                obj = this;
                s4 = "root";
            } else {
                obj = findNode(j);
                s4 = ((TreeNodeItem)obj).label;
            }
            new TreeNodeItem(i, this, obj, as[4], as[5], l);
        } else
        if(as[0].equals("treeDelNode")) {
            int k = Integer.parseInt(as[2]);
            if(k == 0) {
                // Id 0 clears every node; removing element i1 and stepping back keeps the loop at
                // index 0 until nodeList is empty.
                for(int i1 = 0; i1 < nodeList.size(); i1++) {
                    TreeNodeItem treenodeitem = (TreeNodeItem)nodeList.elementAt(i1);
                    nodeList.remove(i1);
                    i1--;
                    ((DefaultTreeModel)getModel()).removeNodeFromParent(treenodeitem);
                    treenodeitem.removeNode();
                }

            } else {
                TreeNodeItem treenodeitem1 = findNode(k);
                if(treenodeitem1 != null) {
                    ((DefaultTreeModel)getModel()).removeNodeFromParent(treenodeitem1);
                    TreeNodeItem treenodeitem3 = null;
                    if((treenodeitem1.parent instanceof TreeNodeItem))
                        treenodeitem3 = (TreeNodeItem)treenodeitem1.parent;
                    // When the deleted node was selected, selection moves to its parent if that
                    // parent is a node, otherwise selectedNodeId stays -1.
                    if(selectedNodeId == treenodeitem1.nodeId) {
                        selectedNodeId = -1;
                        if(treenodeitem3 != null) {
                            TreePath treepath = new TreePath(treenodeitem3.getPath());
                            setSelectionPath(treepath);
                            scrollPathToVisible(treepath);
                            selectedNodeId = treenodeitem3.nodeId;
                        }
                    }
                    treenodeitem1.removeNode();
                }
            }
        } else
        if(as[0].equals("treeSelectNode")) {
            TreeNodeItem treenodeitem2 = findNode(Integer.parseInt(as[2]));
            if(treenodeitem2 != null) {
                TreePath treepath2 = new TreePath(treenodeitem2.getPath());
                setSelectionPath(treepath2);
                scrollPathToVisible(treepath2);
                selectedNodeId = treenodeitem2.nodeId;
                // as[3] is matched case-insensitively; any other value only selects and scrolls to
                // the node.
                if(as[3].equalsIgnoreCase("EXPAND"))
                    expandPath(treepath2);
                else
                if(as[3].equalsIgnoreCase("COLLAPSE"))
                    collapsePath(treepath2);
                else
                if(as[3].equalsIgnoreCase("TOGGLE")) {
                    if(isCollapsed(treepath2))
                        expandPath(treepath2);
                    else
                        collapsePath(treepath2);
                }
            }
        } else
        if(as[0].equals("treeReplaceNode")) {
            // For treeReplaceNode, as[3] is the new label and as[4] the new image key.
            TreeNodeItem treenodeitem4 = findNode(Integer.parseInt(as[2]));
            if(treenodeitem4 != null) {
                treenodeitem4.label = as[3];
                treenodeitem4.key = as[4];
                // An empty key marks the node as having no image.
                if(treenodeitem4.key.equals("")) {
                    treenodeitem4.imageIndex = -1;
                } else {
                    resolveNodeValue(treenodeitem4, treenodeitem4.key);
                }
                ((DefaultTreeModel)getModel()).nodeChanged(treenodeitem4);
            }
        }
        return s;
    }

    /**
     * Linear search by nodeId; returns null if no node matches.
     */
    TreeNodeItem findNode(int i) {
        for(int j = 0; j < nodeList.size(); j++) {
            TreeNodeItem treenodeitem = (TreeNodeItem)nodeList.elementAt(j);
            if(treenodeitem.nodeId == i)
                return treenodeitem;
        }

        return null;
    }

    /**
     * Uses an already loaded image if one is found; otherwise queues a new item for the worker thread
     * and wakes it.
     */
    public void resolveNodeValue(TreeNodeItem treenodeitem, String s) {
        treenodeitem.key = s;
        // The cache lookup is scoped by the owner's dialogName as well as the key.
        int i = devwin.thread.findSlot(s, owner.dialogName);
        if(i != -1) {
            treenodeitem.imageIndex = i;
        } else {
            // The queued request holds this tree's itemId, the owner and a reference to the node
            // itself.
            devwin.thread.requests.add(new Item(s, itemId, owner, null, null, 0, 7, owner.dialogName, null, treenodeitem, null, null));
            devwin.thread.resume();
        }
    }

    /*
     * mode == 0 for label
     * mode != 0 for key
     */
    public void sortChildren(DefaultMutableTreeNode parent, int mode) {
        String currentValue = "";
        String nextValue = "";
        DefaultTreeModel treeModel = (DefaultTreeModel)getModel();
        // The Vector and the model share positions i and j below, so the Vector must hold the same
        // children in the same order as the model.
        Vector nodeVector = (parent == null)
            ? rootNodes
            : ((TreeNodeItem)parent).children;
        // top-level nodes hang under the hidden root node
        if (parent == null)
            parent = rootNode;
            
        // Selection-style sort, ascending and case-insensitive: each position i ends up with the
        // smallest remaining value, e.g. b, A, c becomes A, b, c after the first pass.
        for (int i = 0; i < parent.getChildCount()-1; i++) {
            TreeNodeItem current = (TreeNodeItem) parent.getChildAt(i);
            currentValue = (mode == 0)
                ? current.label
                : current.key;
                
            for (int j = i + 1; j < parent.getChildCount(); j++) {
                TreeNodeItem next = (TreeNodeItem)parent.getChildAt(j);
                nextValue = (mode == 0)
                    ? next.label
                    : next.key;
                if (currentValue.compareToIgnoreCase(nextValue) > 0) {  // swap elements i and j
                    // Removing current at i shifts later nodes left, so inserting it at j lands it
                    // after the old j; removing next then shifts them back, leaving the two
                    // exchanged, e.g. A,B,C with i 0 and j 2 becomes C,B,A.
                    nodeVector.remove(current);
                    treeModel.removeNodeFromParent(current);
                    nodeVector.insertElementAt(current, j);
                    treeModel.insertNodeInto(current, parent, j);

                    nodeVector.remove(next);
                    treeModel.removeNodeFromParent(next);
                    nodeVector.insertElementAt(next, i);
                    treeModel.insertNodeInto(next, parent, i);

                    // The node now at i is next, so later comparisons in this pass run against it.
                    currentValue = nextValue;
                    current = next;
                }
            }
        }
    }

    /**
     * Every node of the tree, searched linearly by findNode.
     */
    Vector nodeList;
    /**
     * Top-level nodes, reordered by sortChildren when it is called with a null parent.
     */
    Vector rootNodes;
    /**
     * Id of the node last chosen by a left click or a command; -1 when none.
     */
    int selectedNodeId;
    /**
     * RGB value used for both the tree and scroll pane backgrounds.
     */
    int background;
    JScrollPane scrollPane;
    CommandWindow owner;
    /**
     * Sent as IDN in every click command and used to find the owner's slot.
     */
    int itemId;
    DefaultMutableTreeNode rootNode;

}
