/*
 * Implements a TreeNode that wraps one File, keeps its children in insertion order and registers
 * itself with its parent on construction, so creating a node is all it takes to attach it. Nodes
 * never report themselves as leaves, so every one shows an expand handle, even a directory with no
 * subdirectories.
 */
package jeus.tool.builder.tree;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class FileTreeNode implements javax.swing.tree.TreeNode {
	private static final String ROOT_NODE_NAME = "My Computer";
	private static final String NAME_NOT_SET = "NOT SET";
	private String nodeName;

	private Vector children = new Vector();
	private FileTreeNode parentNode;
	private File myFile;

	public FileTreeNode(File myFile, FileTreeNode parentNode) {
		this.myFile = myFile;
		if(myFile != null) {
			nodeName = myFile.getName();
		} else {
			nodeName = NAME_NOT_SET;
		}
		
		this.parentNode = parentNode;
		if (parentNode != null) { // the root node has no parent
			parentNode.addChild(this);
		}
	}

	public File getFile() {
		return myFile;
	}

	public String getName() {
		return nodeName;
	}

	public void setName(String name) {
		this.nodeName = name;
	}

	public void addChild(FileTreeNode child) {
		children.add(child);
	}

	public Enumeration children() {
		return children.elements();
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		return (TreeNode) children.elementAt(childIndex);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public TreeNode getParent() {
		return (TreeNode) parentNode;
	}

	public boolean isLeaf() {
		return false;
	}

	public String toString() {
		// Only the root keeps a custom name; setName with any other value does not change what is
		// shown.
		if (nodeName != null && nodeName.equals(ROOT_NODE_NAME))
			return nodeName;

		if (myFile == null)
			return NAME_NOT_SET;

		String name = myFile.getName();
		if (name == null || name.trim().equals(""))
			name = myFile.getPath();

		if (name == null || name.trim().equals(""))
			name = myFile.toString();

		if (name == null || name.trim().equals(""))
			name = NAME_NOT_SET;

		return name;
	}
}
