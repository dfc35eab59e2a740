/*
 * Shows the local file system as a lazily built directory tree in one shared scroll pane and
 * records the file of the selected node. The root holds no file and gets one child per filesystem
 * root; a node's subdirectories are listed only when it is about to expand, through treeExpand,
 * treeGenerate and makeChildrenNode, after which the model is told that node's structure changed.
 * Selection events update selectedFile, which getSelectedFile returns.
 */
package jeus.tool.builder.tree;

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
		TreeExpansionListener, TreeWillExpandListener, TreeSelectionListener {
	private static final String ROOT_NODE_NAME = "My Computer";
	public static String ROOT_NAME = "system";
	private static FileSystemTree fileSystemTree = null;
	private static Object syncObj = new Object();
	private JTree fileTree;
	private FileTreeNode rootNode;
	private DefaultTreeModel treeModel;
	private File selectedFile;

	private FileSystemTree() {
		super();

		fileTree = new JTree();
		rootNode = new FileTreeNode(null, null);
		rootNode.setName(ROOT_NODE_NAME);
		treeModel = new DefaultTreeModel(rootNode);

		fileTree.setModel(treeModel);
		fileTree.addTreeWillExpandListener(this);
		fileTree.addTreeSelectionListener(this);

		// Only the roots are listed up front; deeper levels wait for expansion.
		File[] topFiles = File.listRoots();

		for (int i = 0; i < topFiles.length; i++) {
			new FileTreeNode(topFiles[i], rootNode);
		}

		fileTree.updateUI();
		fileTree.repaint();
		this.getViewport().add(fileTree, null);
	}

	public static FileSystemTree getInstance() {
		// The lock is taken only while no instance exists, and the second check keeps two first
		// callers from building two trees.
		if (fileSystemTree == null) {
			synchronized (syncObj) {
				if (fileSystemTree == null) {
					fileSystemTree = new FileSystemTree();
				}
			}
		}
		return fileSystemTree;
	}

	public void treeExpand(TreeExpansionEvent event) {
		try {
			FileTreeNode fnode = treeGenerate(event.getPath());
			
			if (fnode == null)
				return;

			TreePath path = event.getPath();
			FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
			((DefaultTreeModel) fileTree.getModel()).nodeStructureChanged(node);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void treeClicked(TreePath path) {
		if(path == null) return;
		FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
		selectedFile = node.getFile();
	}

	public File getSelectedFile() {
		return selectedFile;
	}

	public FileTreeNode treeGenerate(TreePath path) {
		if(path == null)
			return null;

		FileTreeNode node = (FileTreeNode) path.getLastPathComponent();
		makeChildrenNode(node);
		return node;
	}

	public void makeChildrenNode(FileTreeNode selectedNode) {
		// A node that already has children is not listed again, so repeated expansion events add
		// no duplicates; a directory without subdirectories stays empty and is re-listed each
		// time.
		if (selectedNode.getChildCount() > 0)
			return;

		File myFile = selectedNode.getFile();

		if (myFile != null) {
			File[] childList = myFile.listFiles();
			// listFiles() yields null for unreadable directories or empty drives
			if (childList == null)
				return;
			for (int i = 0; i < childList.length; i++) {
				// Only directories become nodes; plain files are skipped.
				if (childList[i].isDirectory())
					new FileTreeNode(childList[i], selectedNode);
			}
		}
	}

	public void treeExpanded(TreeExpansionEvent event) {
		treeExpand(event);
	}

	public void treeCollapsed(TreeExpansionEvent event) {}

	public void treeWillExpand(TreeExpansionEvent event) {
		treeExpand(event);
	}

	public void treeWillCollapse(TreeExpansionEvent event) {}

	public void valueChanged(TreeSelectionEvent event) {
		TreePath selPath = event.getNewLeadSelectionPath();
		// A cleared selection gives a null path, so selectedFile is reset here and treeClicked
		// returns at once.
		if(selPath == null)
			selectedFile = null;
		treeClicked(selPath);
	}

}
