package jeus.server.classloader;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;

import jeus.util.JeusRootClassLoader;

/**
 * What the root class loader of the server sees, as a class path string (to compile against).
 */
public class RootClassLoaderHelper {
	/**
	 * The process's class path followed by the entries of the root class loader.
	 */
	public static String getRootClassPaths() {
		StringBuilder classpath = new StringBuilder(System.getProperty("java.class.path", ""));
		ClassLoader loader = JeusRootClassLoader.loader;
		if (loader instanceof URLClassLoader) {
			URL[] urls = ((URLClassLoader) loader).getURLs();
			for (int i = 0; urls != null && i < urls.length; i++) {
				String path;
				try {
					path = new File(urls[i].toURI()).getPath();
				} catch (URISyntaxException e) {
					path = urls[i].getPath();
				} catch (IllegalArgumentException e) {
					continue; // not a file
				}
				if (classpath.length() > 0)
					classpath.append(File.pathSeparator);
				classpath.append(path);
			}
		}
		return classpath.toString();
	}
}
