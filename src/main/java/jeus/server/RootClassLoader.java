/*
 * Routes class and resource lookups to a registered EJB root loader while one is set, and
 * otherwise to the usual URLClassLoader delegation. Names under java., javax. and jeus. always go
 * through the parent chain. Other classes go to the registered loader. Single resources come only
 * from the registered loader, while findResources merges both.
 */
package jeus.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import jeus.util.CompoundEnumeration;

public class RootClassLoader extends URLClassLoader {

	
    private URLClassLoader loader;
    public static final URL[] DUMMY_URL = new URL[0];

    public RootClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void registerEJBRootClassLoader(URLClassLoader loader) {
        this.loader = loader;
    }

    public URLClassLoader removeEJBRootClassLoader() {
        URLClassLoader tmp = loader;
        loader = null;
        return tmp;
    }

    public URLClassLoader getEJBRootClassLoader() {
        return loader;
    }

    /**
     * While a loader is registered, a ClassNotFoundException from it propagates; there is no
     * fallback to super for these names.
     */
    public Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        if (loader != null && !name.startsWith("java.") &&
    		 !name.startsWith("jeus.") && 
    		 !name.startsWith("javax.")) {
    		Class c = loader.loadClass(name);
    		if (resolve) resolveClass(c);
    		return c;
        } else {
    		Class c = super.loadClass(name, resolve);
    		if (resolve) resolveClass(c);
    		return c;
    	}
    }

    /**
     * Returns null instead of throwing when the parent chain cannot find the class.
     */
    public Class loadClassFromSuper(String name, boolean resolve) {
        try {
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException cnfe) {
            return null;
        }
    }

    public URL getResource(String name) {
        if (loader == null)
            return super.getResource(name);
        else
            return loader.getResource(name);
    }

    public URL getResourceFromSuper(String name) {
        return super.getResource(name);
    }

    /**
     * Lists this loader's own URLs first, then the registered loader's.
     */
    public Enumeration findResources(String name) throws IOException {
        if (loader == null)
            return super.findResources(name);
        else {
            Enumeration[] temp = new Enumeration[2];
            temp[0] = super.findResources(name);
            temp[1] = loader.findResources(name);
            return new CompoundEnumeration(temp);
        }
    }

    public URL[] getURLs() {
        return DUMMY_URL;
    }
}
