package jeus.tool.builder.ui;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files with one of its extensions; the
 * extension "*.*" (or none) shows every file.
 */
public class DefaultFileFilter extends FileFilter {
	private final Vector extensions = new Vector();
	private String description = "";

	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File f) {
		if (f.isDirectory() || extensions.size() == 0 || extensions.contains("*.*"))
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}
}
