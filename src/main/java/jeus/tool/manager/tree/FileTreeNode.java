package jeus.tool.manager.tree;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A directory in the file system tree. It adds itself to its parent; its children are made on
 * expansion (FileSystemTree.makeChildrenNode), so a directory is never shown as a leaf.
 */
public class FileTreeNode extends DefaultMutableTreeNode {
	private String name;

	public FileTreeNode(File file, FileTreeNode parent) {
		super(file);
		if (parent != null)
			parent.add(this);
	}

	public File getFile() {
		return (File) getUserObject();
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLeaf() {
		File file = getFile();
		return file != null && !file.isDirectory();
	}

	public String toString() {
		if (name != null)
			return name;
		File file = getFile();
		return file == null ? "" : file.getPath();
	}
}
