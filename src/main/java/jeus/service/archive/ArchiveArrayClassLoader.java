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
public class ArchiveArrayClassLoader extends ArchiveClassLoader {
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
			return register(new ArchiveArrayClassLoader(archives, parent, isolated, moduleName), parent);
		synchronized (sharedLoaders) {
			ArchiveArrayClassLoader loader = sharedLoaders.get(moduleName);
			if (loader == null) {
				loader = new ArchiveArrayClassLoader(archives, parent, false, moduleName);
				sharedLoaders.put(moduleName, loader);
			}
			return register(loader, parent);
		}
	}

	/**
	 * A module loader under the EJB root class loader joins it, which finds the module's classes
	 * for the EJB generators and removes the module again when it is undeployed.
	 */
	private static ArchiveArrayClassLoader register(ArchiveArrayClassLoader loader, ClassLoader parent) {
		if (parent instanceof jeus.ejb.util.EJBRootClassLoader && loader.moduleName != null) {
			try {
				((jeus.ejb.util.EJBRootClassLoader) parent).load(loader.moduleName, loader, loader.isolated);
			} catch (Exception e) {
				throw new IllegalStateException("cannot register the class loader of " + loader.moduleName, e);
			}
		}
		return loader;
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

	private int count;

	/** The name the EJB root loader keeps this loader under: its module. */
	public String getLoaderName() {
		return moduleName;
	}

	/** How many times the module has been deployed with this loader. */
	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	/** The class if this loader has loaded it already, else null. */
	public Object findLoadedClassFromTable(String name) {
		return findLoadedClass(name);
	}

	/** Loads a class from this loader's archives only, without asking the parent first. */
	public Class loadClassWithoutDelegation(String name) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class c = findLoadedClass(name);
			return c != null ? c : findClass(name);
		}
	}

	public Enumeration findResourcesWithoutDelegate(String name) throws IOException {
		return findResources(name);
	}

	private static String entryName(String name) {
		return name.endsWith(".class") || name.indexOf('/') >= 0 ? name : name.replace('.', '/') + ".class";
	}

	/** The archive holding the class (dotted name) or resource, or null. */
	public AbstractArchive getCorrespondingArchive(String name) {
		String entry = entryName(name);
		String[] candidates = entry.equals(name) ? new String[] { name } : new String[] { entry, name };
		for (int c = 0; c < candidates.length; c++) {
			for (int i = 0; i < archives.length; i++) {
				try {
					java.io.InputStream in = archives[i].getEntry(candidates[c]);
					if (in != null) {
						in.close();
						return archives[i];
					}
				} catch (IOException e) {
					// not in this archive
				}
			}
		}
		return null;
	}

	public boolean isIncluded(String name) {
		return getCorrespondingArchive(name) != null;
	}

	/** The location (URL) of the archive holding the class or resource, or null. */
	public String getCodeBasePath(String name) {
		AbstractArchive archive = getCorrespondingArchive(name);
		return archive == null || archive.getArchiveUrl() == null ? null : archive.getArchiveUrl().toString();
	}

	/**
	 * Defines the classes of the archives now, among them the classes the EJB compiler has just
	 * generated into them; classes that cannot be linked yet are left to be loaded on demand.
	 */
	public void registerClasses() {
		for (int i = 0; i < archives.length; i++) {
			for (Enumeration e = archives[i].entries(); e.hasMoreElements();) {
				String entry = String.valueOf(e.nextElement()).replace('\\', '/');
				if (!entry.endsWith(".class") || entry.indexOf('-') >= 0)
					continue;
				try {
					loadClass(entry.substring(0, entry.length() - 6).replace('/', '.'));
				} catch (ClassNotFoundException ex) {
					// left to be loaded on demand
				} catch (LinkageError ex) {
					// left to be loaded on demand
				}
			}
		}
	}
}
