package jeus.tool.manager.tree;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 *  TreeModel implementation backed by AdminTreeNode objects.
 */
public class AdminTreeModel implements TreeModel {
    //listeners notified by fireTreeStructureChanged
    private Vector treeModelListeners = new Vector();
    /**
     * The only node getPathToRoot stops at. A node outside this subtree gets a path that runs up
     * to its topmost ancestor.
     */
    private AdminTreeNode rootNode;
    public AdminTreeModel(AdminTreeNode root) {
        this.rootNode = root;
    }
    public void addTreeModelListener (TreeModelListener l) {
        treeModelListeners.addElement(l);
    }
    //If parent is an instance of AdminTreeNode
    //return getChildAt(index)
    public Object getChild(Object parent, int index) {
        // Every node passed to this model must be an AdminTreeNode, or the cast throws
        // ClassCastException.
        AdminTreeNode p = (AdminTreeNode) parent;
        return p.getChildAt(index);

    }
    //If parent is an instance of AdminTreeNode
    //return getChildCount()
    public int getChildCount(Object parent) {
        AdminTreeNode p = (AdminTreeNode) parent;
        return p.getChildCount();
    }
    /**If parent and child are instances of AdminTreeNode
     * return getIndexOfChild((AdminTreeNode)child);
     **/
    public int getIndexOfChild(Object parent, Object child) {
        AdminTreeNode p = (AdminTreeNode) parent;
        return p.getIndexOfChild((AdminTreeNode) child);
    }
    public Object getRoot() {
        return rootNode;
    }
    /** If the childCount of this node is 0
     * the node is a leaf node. return true
     * if the node has children return false
     **/
    public boolean isLeaf(Object node) {
        AdminTreeNode p = (AdminTreeNode) node;
        // A node counts as a leaf whenever it has no children yet, even if its monitor could still
        // add some.
        return (p.getChildCount() == 0);
    }
    public void removeTreeModelListener (TreeModelListener l) {
        treeModelListeners.removeElement(l);
    }
    public void valueForPathChanged(TreePath path, Object newValue) {
        //do nothing;
    }
    //below method creates AdminTreeNode array
    //from root node to the target node
    protected AdminTreeNode[] getPathToRoot(AdminTreeNode aNode, int depth) {
        // depth counts the levels walked so far. For a node two levels below the root, the root is
        // reached with depth 3, so the array has length 3.
        AdminTreeNode[] retNodes;
        // This method recurses, traversing towards the root in order
        // size the array. On the way back, it fills in the nodes,
        // starting from the root and working back to the original node.

        /* Check for null, in case someone passed in a null node, or
		they passed in an element that isn't rooted at root. */
        if(aNode == null) {
            if(depth == 0)
                return null;
            else
                retNodes = new AdminTreeNode[depth];
        }
        else {
            depth++;
            if(aNode == rootNode)
                retNodes = new AdminTreeNode[depth];
            else
                retNodes = getPathToRoot(aNode.getParent(), depth);
            // Index is length minus depth. With length 3, the root (depth 3) goes to index 0 and
            // the starting node (depth 1) goes to index 2.
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }
    public AdminTreeNode[] getPathToRoot(AdminTreeNode aNode) {
        return getPathToRoot(aNode, 0);
    }
    /**
     * reload will make this tree update.
     * If you add new node and reload
     * the new node will shown
     **/
    public void reload() {
        reload(rootNode);
    }
    /**if you give an node and reload this subtree will update
     **/
    public void reload(AdminTreeNode node) {
        if(node != null) {
            // Null indices and children make the event mean that the whole subtree under this path
            // changed.
            fireTreeStructureChanged(this, getPathToRoot(node), null, null);
        }
    }
    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = null;
        for(int i = 0; i < treeModelListeners.size(); i++) {
            TreeModelListener myListener = (TreeModelListener) treeModelListeners.get(i);
            // Each listener gets its own event object.
            e = new TreeModelEvent(source, path, childIndices, children);
            myListener.treeStructureChanged(e);
        }
    }
}
