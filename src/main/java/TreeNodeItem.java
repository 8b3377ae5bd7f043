import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class TreeNodeItem extends DefaultMutableTreeNode {
    ItemTree  owner;
    Object parent;
    String label;
    String key;
    int imageIndex;
    int nodeId;
    String tooltip;
    Vector siblings;
    Vector children;

    public TreeNodeItem(int id, ItemTree o, Object p, String l, String k,
			int pos) {
	super(l);
	children = null;
	imageIndex = -1;
	
	owner  = o;
	parent = p;
	nodeId = id;
	label = l;
	key = k;
	tooltip = null;
	// Each node registers itself in the tree's flat node list before it is placed in the model.
	owner.nodeList.add(this);

	// Discover who I belong to, and where I am
	// in that guy's list of children.

	DefaultMutableTreeNode parentNode;

	// A node whose parent is the tree itself is a top-level node, attached under the hidden root
	// node.
	if (parent instanceof ItemTree) {
	    siblings   = owner.rootNodes;
	    parentNode = owner.rootNode;
	}
	else {
	    parentNode = (DefaultMutableTreeNode) parent;
	    TreeNodeItem temp = (TreeNodeItem) parentNode;
	    if (temp.children == null) {
		temp.children = new Vector(10, 10);
	    }
	    siblings = temp.children;
	}

	// A position out of range appends the node; otherwise it is inserted at that position, both in
	// the Swing model and in the sibling list.
	if (pos < 0 || pos >= parentNode.getChildCount()) {
	    // Attach me to the end of my parent's list
	    // of children.

	    ((DefaultTreeModel) owner.getModel()).insertNodeInto
		(this, parentNode,
		 parentNode.getChildCount());
	}
	else {
	    // Attach me into my siblings midway.

	    ((DefaultTreeModel) owner.getModel()).insertNodeInto
		(this, parentNode, pos);
	}

	if (pos < 0 || pos >= siblings.size()) siblings.add(this);
	else siblings.insertElementAt(this, pos);
	// An empty key leaves the node unresolved, with imageIndex set to -1.
	if (key.equals("")) imageIndex = -1;
	else owner.resolveNodeValue
		 (this, key);

	// expand the root node

	if (siblings.size() <= 1) owner.expandRow(0);
    }

    void repaintNode() {
	((DefaultTreeModel) owner.getModel()).nodeChanged(this);
	owner.repaint();
    }

    void removeNode() {
	// delete myself from my parent's list of children

	for (int j1 = 0; j1 < siblings.size(); j1++)
	    if ((TreeNodeItem) siblings.elementAt(j1) == this) {
		siblings.remove(j1);
		break;
	    }

	// delete myself and my children from the tree's node list

	boolean repeat = true;
	// After each removal the scan starts again from the beginning, because removing entries shifts
	// the indexes and the recursive call also edits the list.
	while(repeat) {
	    repeat = false;
	    for (int j1 = 0; j1 < owner.nodeList.size(); j1++) {
		TreeNodeItem temp = (TreeNodeItem) owner.nodeList.elementAt(j1);
		if (temp == this) {
		    // delete me

		    owner.nodeList.remove(j1);
		    repeat = true;
		    break;
		}
		else if (temp.parent == this) {
		    // delete a child

		    owner.nodeList.remove(j1);
		    temp.removeNode();
		    repeat = true;
		    break;
		}		    
	    }
	}
    }

}
