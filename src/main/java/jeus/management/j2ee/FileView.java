/*
 * Records a file's name, absolute path, kind, size and modification time once, in the constructor,
 * so that the values can be serialized.
 */
package jeus.management.j2ee;

import java.io.File;
import java.io.Serializable;

/**
 * A file of a node as a remote client sees it in a file listing.
 */
public class FileView implements Serializable {
	private static final long serialVersionUID = 3050367286616313163L;

	private final String name;
	private final String path;
	private final boolean directory;
	private final long length;
	private final long lastModified;

	public FileView(File file) {
		// A root such as new File("/") has an empty name, so its path "/" is shown instead.
		this.name = file.getName().length() == 0 ? file.getPath() : file.getName();
		this.path = file.getAbsolutePath();
		this.directory = file.isDirectory();
		// File reports 0 for length and lastModified when the file is missing.
		this.length = file.length();
		this.lastModified = file.lastModified();
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isDirectory() {
		return directory;
	}

	public long getLength() {
		return length;
	}

	public long getLastModified() {
		return lastModified;
	}

	public String toString() {
		return path;
	}
}
