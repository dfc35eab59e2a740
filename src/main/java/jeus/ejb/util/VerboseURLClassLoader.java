/*
 * URL class loader that prints each class name it is asked to load to standard output, except
 * names starting with "java" or "jeus", then uses the normal URLClassLoader lookup.
 */
package jeus.ejb.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

public class VerboseURLClassLoader extends URLClassLoader
{
	public VerboseURLClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
	public VerboseURLClassLoader(URL[] urls) {
		super(urls);
	}
	public VerboseURLClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory
		) {
		super(urls, parent, factory);
	}

	public final Class loadClass(String name) throws ClassNotFoundException
	{
	// The "java" prefix also matches "javax" names.
	if ( ! name.startsWith("java") && ! name.startsWith("jeus"))		
		System.out.println("VerboseURLClassLoader " + name);				
		return super.loadClass(name);

	}
}
