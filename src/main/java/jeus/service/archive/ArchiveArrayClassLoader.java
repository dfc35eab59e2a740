package jeus.service.archive;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.deploy.archivist.AbstractArchive;

/**
 * The class loader of a module's archives (the jars and directories of a resource adapter, the
 * referenced jars of a compile). A loader that is not isolated is shared: it is registered under
 * its module name, and a later request for that module gets it.
 */
public class ArchiveArrayClassLoader extends URLClassLoader {
	private static final Map<String, ArchiveArrayClassLoader> sharedLoaders = new HashMap<String, ArchiveArrayClassLoader>();

	private final AbstractArchive[] archives;
	private final String moduleName;
	private final boolean isolated;

	protected ArchiveArrayClassLoader(AbstractArchive[] archives, ClassLoader parent, boolean isolated, String moduleName) {
		super(toURLs(archives), parent);
		this.archives = archives;
		this.isolated = isolated;
		this.moduleName = moduleName;
	}

	public static ArchiveArrayClassLoader createClassLoader(AbstractArchive[] archives, ClassLoader parent,
			boolean isolated, String moduleName) {
		if (isolated || moduleName == null || moduleName.length() == 0)
			return new ArchiveArrayClassLoader(archives, parent, isolated, moduleName);
		synchronized (sharedLoaders) {
			ArchiveArrayClassLoader loader = sharedLoaders.get(moduleName);
			if (loader == null) {
				loader = new ArchiveArrayClassLoader(archives, parent, false, moduleName);
				sharedLoaders.put(moduleName, loader);
			}
			return loader;
		}
	}

	private static URL[] toURLs(AbstractArchive[] archives) {
		List<URL> urls = new ArrayList<URL>();
		for (int i = 0; i < archives.length; i++) {
			URL url = archives[i].getArchiveUrl();
			if (url != null)
				urls.add(url);
		}
		return urls.toArray(new URL[urls.size()]);
	}

	public String getModuleName() {
		return moduleName;
	}

	public boolean isIsolated() {
		return isolated;
	}

	/** The archives of this loader as a class path string. */
	public String getClassPath() {
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < archives.length; i++) {
			if (i > 0)
				path.append(File.pathSeparator);
			path.append(archives[i].getArchiveUri());
		}
		return path.toString();
	}

	/** Loads every class of the archives now, so that a broken class shows at once. */
	public void loadAllClasses() throws ClassNotFoundException {
		for (int i = 0; i < archives.length; i++) {
			for (Enumeration e = archives[i].entries(); e.hasMoreElements();) {
				String entry = String.valueOf(e.nextElement()).replace('\\', '/');
				if (entry.endsWith(".class") && entry.indexOf('-') < 0)
					loadClass(entry.substring(0, entry.length() - 6).replace('/', '.'));
			}
		}
	}

	/** Drops the loader: a shared one leaves the registry, and the archives are closed. */
	public void clear() {
		if (!isolated && moduleName != null) {
			synchronized (sharedLoaders) {
				if (sharedLoaders.get(moduleName) == this)
					sharedLoaders.remove(moduleName);
			}
		}
		try {
			close();
		} catch (IOException e) {
			// closed as far as possible
		}
	}
}
