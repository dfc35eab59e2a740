package jeus.service.archive;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of a deployed module: the archives (jars and directories) of the module. The
 * engines may add the directories of the classes they generate for the module.
 */
public class ArchiveClassLoader extends URLClassLoader {
	public ArchiveClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/** Adds a jar or directory, e.g. of generated classes, after the module's archives. */
	public void addClassPath(URL url) {
		for (URL u : getURLs()) {
			if (u.equals(url))
				return;
		}
		addURL(url);
	}

	/** The archives of this loader as a class path string. */
	public String getClassPath() {
		StringBuilder path = new StringBuilder();
		URL[] urls = getURLs();
		for (int i = 0; i < urls.length; i++) {
			if (i > 0)
				path.append(File.pathSeparator);
			String p = urls[i].getPath();
			try {
				p = new File(urls[i].toURI()).getPath();
			} catch (Exception ignored) {
			}
			path.append(p);
		}
		return path.toString();
	}
}
