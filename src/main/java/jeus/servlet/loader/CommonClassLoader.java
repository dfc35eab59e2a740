package jeus.servlet.loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import jeus.servlet.util.FileUtil;

/**
 * The loader of the classes common to a web application: WEB-INF/classes and the jars of
 * WEB-INF/lib. It asks its parent first. Each class loaded from a class file of a directory is
 * recorded with the CommonReloader, so that a changed class file can be noticed.
 */
public class CommonClassLoader extends URLClassLoader {
	protected ContextLoader contextLoader;
	protected CommonReloader reloader;

	public CommonClassLoader(URL[] urls, ContextLoader contextLoader, CommonReloader reloader, ClassLoader parent) {
		super(urls, parent);
		this.contextLoader = contextLoader;
		this.reloader = reloader;
	}

	/** Adds a directory or a jar after the loader was made. */
	void addURL2(URL url) {
		addURL(url);
	}

	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		return super.loadClass(name, resolve);
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		Class c = super.findClass(name);
		recordClass(name);
		return c;
	}

	/** Keeps the class file of a class that came from a directory, for the modification check. */
	protected void recordClass(String name) {
		if (reloader == null)
			return;
		URL url = findResource(name.replace('.', '/') + ".class");
		if (url != null && "file".equalsIgnoreCase(url.getProtocol())) {
			File file = new File(FileUtil.patch(url.getFile()));
			if (file.exists())
				reloader.addLoadedClass(name, new ClassEntry(name, file));
		}
	}

	/** Closes the jars and forgets the application; the loader is not used afterwards. */
	void destroy() {
		try {
			close();
		} catch (IOException e) {
		}
		contextLoader = null;
		reloader = null;
	}

	public String toString() {
		return getClass().getName() + "@" + Integer.toHexString(hashCode());
	}
}
