/*
 * Shows one process-wide JTree of directories in a scroll pane and loads it lazily. The tree, its
 * model and the last selected file are static, so every instance shows and reports the same state.
 * A static block gives the root one child per filesystem root. Expanding a node lists its
 * subdirectories once, and selecting a node records its file.
 */
package jeus.tool.manager.tree;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FileSystemTree extends JScrollPane implements
		TreeExpansionListener, TreeWillExpandListener,
		TreeSelectionListener {
	static JTree fileTree;
	static FileTreeNode root;
	boolean instance_flag = false;
	public static String ROOT_NAME = "system";
	static DefaultTreeModel model;
	static File selectedFile;

	static {
		fileTree = new JTree();
		root = new FileTreeNode(null, null);
		root.setName(ROOT_NAME);
		model = new DefaultTreeModel(root);
		fileTree.setModel(model);
		File[] topFiles = File.listRoots();
		// each node attaches itself to the given parent
		for (int i = 0; i < topFiles.length; i++) {
			new FileTreeNode(topFiles[i], root);
		}
		fileTree.updateUI();
		fileTree.repaint();
	}

	public FileSystemTree() {
		if (instance_flag == false) {
			instance_flag = true;
		}
		// A component can have only one parent, so adding the shared tree here moves it out of any
		// earlier instance's viewport.
		this.getViewport().add(fileTree, null);
		// Listeners left by earlier instances are removed first, so only the newest instance
		// handles expansion and selection and the same event is not processed several times.
		for (TreeWillExpandListener l : fileTree.getTreeWillExpandListeners()) {
			if (l instanceof FileSystemTree)
				fileTree.removeTreeWillExpandListener(l);
		}
		for (TreeSelectionListener l : fileTree.getTreeSelectionListeners()) {
			if (l instanceof FileSystemTree)
				fileTree.removeTreeSelectionListener(l);
		}
		fileTree.addTreeWillExpandListener(this);
		fileTree.addTreeSelectionListener(this);
	}

	public void treeExpanded(TreeExpansionEvent e) {
		treeExpand(e);
	}

	public void treeCollapsed(TreeExpansionEvent e) {
	}

	/**
	 * This runs before the node opens, so its children exist when the tree first draws them.
	 * treeExpanded is reached only if this object is also added as an expansion listener, and the
	 * constructor does not do that.
	 */
	public void treeWillExpand(TreeExpansionEvent e) {
		treeExpand(e);
	}

	public void treeWillCollapse(TreeExpansionEvent e) {
	}

	public void treeExpand(TreeExpansionEvent e) {
		try {
			FileTreeNode fnode = treeGenerate(e.getPath());
			if (fnode == null)
				return;
			TreePath path = e.getPath();
			FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
			((DefaultTreeModel) fileTree.getModel()).nodeStructureChanged(node);
		} catch (Exception ek) {
		}
	}

	public void treeClicked(TreePath path) {
		if (path == null)
			return;
		FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
		selectedFile = node.getFile();
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath selPath = e.getNewLeadSelectionPath();
		if (selPath == null)
			selectedFile = null;
		treeClicked(selPath);
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	public FileTreeNode treeGenerate(TreePath path) {
		if (path == null)
			return null;
		FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
		makeChildrenNode(node);
		return node;
	}

	public void makeChildrenNode(FileTreeNode selectedNode) {
		// A node that already has children is treated as loaded, so expanding it again adds no
		// duplicates.
		if (selectedNode.getChildCount() > 0)
			return;
		File myFile = selectedNode.getFile();
		if (myFile != null) {
			File[] childList = myFile.listFiles();
			// listFiles returns null when the path cannot be listed, for example when it is
			// unreadable.
			if (childList == null)
				return;
			for (int i = 0; i < childList.length; i++) {
				if (childList[i].isDirectory()) {
					new FileTreeNode(childList[i], selectedNode);
				}
			}
		}
	}
}
