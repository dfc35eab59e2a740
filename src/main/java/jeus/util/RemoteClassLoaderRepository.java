package jeus.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The class loaders that load classes from the places a peer named in its stream (see
 * RMISerializer), one repository per parent loader. A web module drops its repository when it
 * is reloaded, so the classes loaded for it go with it.
 */
public class RemoteClassLoaderRepository {
	private static final Map repositories = new WeakHashMap();

	private final Map loaders = new HashMap();

	public static RemoteClassLoaderRepository getRemoteClassLoaderRepository(ClassLoader parent) {
		synchronized (repositories) {
			RemoteClassLoaderRepository repository = (RemoteClassLoaderRepository) repositories.get(parent);
			if (repository == null) {
				repository = new RemoteClassLoaderRepository();
				repositories.put(parent, repository);
			}
			return repository;
		}
	}

	public static void removeRemoteClassLoaderRepository(ClassLoader parent) {
		synchronized (repositories) {
			repositories.remove(parent);
		}
	}

	/** The loader of classdir (a URL, or a local path) below parent, made on first use. */
	public synchronized ClassLoader getRemoteLoader(String classdir, ClassLoader parent) throws MalformedURLException {
		ClassLoader loader = (ClassLoader) loaders.get(classdir);
		if (loader == null) {
			URL url;
			try {
				url = new URL(classdir);
			} catch (MalformedURLException e) {
				url = new java.io.File(classdir).toURI().toURL();
			}
			loader = new URLClassLoader(new URL[] { url }, parent);
			loaders.put(classdir, loader);
		}
		return loader;
	}
}
