package jeus.servlet.loader;

/**
 * PrivateClassLoader loaded under contextloader
 *
 */
class PrivateClassLoader extends ClassLoader {
	protected ClassLoader parent;
	protected String className;
	protected PrivateReloader reloader;

	/**
	 * PrivateClassLoader constructor
	 *
	 * @param parent parent classloader
	 * @param reloader PrivateReloader
	 * @param className full class name
	 */
	PrivateClassLoader(ClassLoader parent, PrivateReloader reloader, String className) {
		// Delegates to the given parent; loadClass() always asks for the one class name stored
		// here.
		super(parent);
		this.parent = parent;
		this.reloader = reloader;
		this.className = className;
	}

	/**
	 * return reloader
	 *
	 * @return reloader
	 */
	PrivateReloader getReloader() {
		return reloader;
	}

	/**
	 * return loaded class
	 *
	 * @return loaded class
	 * @throws ClassNotFoundException thrown if class doesn't exist
	 */
	Class loadClass() throws ClassNotFoundException {
		return loadClass(className);
	}

	/**
	 * Clears all fields, so loadClass and getNewClassLoader must not be used on this loader
	 * afterwards.
	 */
	final synchronized void destroy() {
		ApplicationClassReleaser.releaseApplicationClasses(this);
		reloader = null;
		parent = null;
		className = null;
	}

	/**
	 * create new classloader with the same parent, reloader and class name
	 *
	 * @return new classloader
	 */
	synchronized PrivateClassLoader getNewClassLoader() {
		// A reload needs a new loader because a class loader cannot define the same class twice.
		return new PrivateClassLoader(parent, reloader, className);
	}

	public String toString() {
		return super.toString() + " for " + className;
	}
}
