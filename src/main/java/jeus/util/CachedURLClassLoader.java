/*
 * A URLClassLoader that keeps the parent it was given, or the system class loader, in parent; its
 * getURLs returns null.
 */
package jeus.util;

import java.net.URL;
import java.net.URLClassLoader;

public class CachedURLClassLoader extends URLClassLoader {
	java.util.HashMap cache = new java.util.HashMap(); 

	ClassLoader parent;

	public CachedURLClassLoader(URL[] urls, ClassLoader loader) {
		super(urls, loader);
		parent = loader;
	}

	public CachedURLClassLoader(URL[] urls) {
		super(urls);
		parent = getSystemClassLoader();
	}

	public URL[] getURLs(){return null;} 
}
