/*
 * Adapts a tree of TreeNodeObject instances to Swing's TreeModel by delegating child lookups to
 * the nodes themselves. Every Object argument is cast to TreeNodeObject, so any other value throws
 * ClassCastException. Listeners are kept in a Vector and hear only of whole-structure changes.
 * reload sends these with the path from rootNode to the reloaded node.
 */
package jeus.utility.loganalyzer.tree;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeNodeModel implements TreeModel {
	private Vector treeModelListeners = new Vector();
	private TreeNodeObject rootNode;

	public TreeNodeModel(TreeNodeObject root) {
		rootNode = root;
	}

	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addElement(l);
	}

	public Object getChild(Object parent, int index) {
		TreeNodeObject p = (TreeNodeObject) parent;
		return p.getChildAt(index);
	}

	public int getChildCount(Object parent) {
		TreeNodeObject p = (TreeNodeObject) parent;
		return p.getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child) {
		TreeNodeObject p = (TreeNodeObject) parent;
		return p.getIndexOfChild((TreeNodeObject) child);
	}

	public Object getRoot() {
		return rootNode;
	}

	/**
	 * A node counts as a leaf whenever it has no children, whatever its type.
	 */
	public boolean isLeaf(Object node) {
		TreeNodeObject p = (TreeNodeObject) node;
		return (p.getChildCount() == 0);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.removeElement(l);
	}

	/**
	 * Edits made through the tree view are discarded and the model stays unchanged.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {

	}

	/**
	 * Counts depth on the way up, allocates the array at the top, then fills it while unwinding.
	 * For root R, child A and grandchild B, the calls reach R with depth 3, build a length-3 array
	 * and place R at 0, A at 1 and B at 2. If a null parent comes before rootNode, the path starts
	 * at the topmost ancestor found; a null start node returns null.
	 */
	protected TreeNodeObject[] getPathToRoot(TreeNodeObject aNode, int depth) {
		TreeNodeObject[] retNodes;
		/*
		 * Check for null, in case someone passed in a null node, or they passed
		 * in an element that isn't rooted at root.
		 */
		if (aNode == null) {
			if (depth == 0) {
				return null;
			} else {
				retNodes = new TreeNodeObject[depth];
			}
		} else {
			depth++;
			if (aNode == rootNode) {
				retNodes = new TreeNodeObject[depth];
			} else {
				retNodes = getPathToRoot(aNode.getParent(), depth);
			}
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

	public TreeNodeObject[] getPathToRoot(TreeNodeObject aNode) {
		return getPathToRoot(aNode, 0);
	}

	public void reload() {
		reload(rootNode);
	}

	public void reload(TreeNodeObject node) {
		if (node != null) {
			fireTreeStructureChanged(this, getPathToRoot(node), null, null);
		}
	}

	// Special Fire Event Handling

	protected void fireTreeStructureChanged(Object source, Object[] path,
			int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		TreeModelListener myListener = null;
		for (int i = 0; i < treeModelListeners.size(); i++) {
			myListener = (TreeModelListener) treeModelListeners.get(i);
			// Each listener receives its own event instance built from the same arguments.
			e = new TreeModelEvent(source, path, childIndices, children);
			myListener.treeStructureChanged(e);
		}
	}

}
