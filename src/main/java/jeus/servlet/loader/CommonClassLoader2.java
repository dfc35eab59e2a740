package jeus.servlet.loader;

import java.net.URL;

/**
 * A CommonClassLoader that looks in the application (WEB-INF/classes, WEB-INF/lib) before its
 * parent, as SRV.9.7.2 suggests, except for the classes of the Java platform and of the servlet
 * API, which always come from the parent.
 */
public class CommonClassLoader2 extends CommonClassLoader {
	private final boolean parentFirst;

	public CommonClassLoader2(URL[] urls, ContextLoader contextLoader, CommonReloader reloader, ClassLoader parent,
			boolean parentFirst) {
		super(urls, contextLoader, reloader, parent);
		this.parentFirst = parentFirst;
	}

	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (parentFirst || isSystemClass(name))
			return super.loadClass(name, resolve);
		Class c = findLoadedClass(name);
		if (c == null) {
			try {
				c = findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
		if (resolve)
			resolveClass(c);
		return c;
	}

	public URL getResource(String name) {
		if (parentFirst)
			return super.getResource(name);
		URL url = findResource(name);
		return url != null ? url : super.getResource(name);
	}

	private static boolean isSystemClass(String name) {
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun.")
				|| name.startsWith("jeus.") || name.startsWith("org.w3c.") || name.startsWith("org.xml.");
	}
}
