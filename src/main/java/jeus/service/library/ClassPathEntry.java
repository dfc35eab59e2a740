package jeus.service.library;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One element of a class path that a library contributes: a jar file or a directory of classes.
 */
public class ClassPathEntry {
	private final File file;
	private final boolean directory;

	public ClassPathEntry(File file, boolean directory) {
		this.file = file;
		this.directory = directory;
	}

	public File getFile() {
		return file;
	}

	public boolean isDirectory() {
		return directory;
	}

	public URL toURL() throws MalformedURLException {
		return file.toURI().toURL();
	}

	public String toString() {
		return file.getPath();
	}
}
