/*
 * Deserializes objects, resolving class names through a loader given at construction, else the
 * thread context loader, else this class's own loader. On failure it tries this class's loader.
 * After that it reads a class directory string from the stream itself and loads the class through
 * a remote loader for that directory. Array names are reduced to their element type, resolved the
 * same way and rebuilt with the same number of dimensions.
 */
package jeus.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Array;

import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Util;

public class RMIDeserializer extends ObjectInputStream {

	/**
	 * Null means the thread context loader is looked up on each resolveClass call.
	 */
	private ClassLoader loader;

	public RMIDeserializer(InputStream in) throws IOException {
		this(in, (ClassLoader) null);
	}

	public RMIDeserializer(InputStream in, ClassLoader loader) throws IOException {
		super(in);
		enableResolveObject(true);
		this.loader = loader;
	}

    /**
     * When false, loader stays null and the context loader is used.
     */
    public RMIDeserializer(InputStream in, boolean notUseContextLoader) throws IOException {
        super(in);
        enableResolveObject(true);
        if (notUseContextLoader) {
            loader = RMIDeserializer.class.getClassLoader();
        }
    }

	@Override
	protected Class resolveClass(ObjectStreamClass classDesc) throws ClassNotFoundException {
		Class component;
		String cname = classDesc.getName();
		ClassLoader contextClassLoader;
		// Set when this class's loader is already the first choice, so loadClassFromLoaders does
		// not try it twice.
		boolean useRootClassLoaderAsContextCl = false;
		if (loader != null) {
			contextClassLoader = loader;
		} else {
			contextClassLoader = Thread.currentThread().getContextClassLoader();
			if (contextClassLoader == null) {
				contextClassLoader = RMIDeserializer.class.getClassLoader();
				useRootClassLoaderAsContextCl = true;
			}
		}


		assert contextClassLoader != null;
		// For [[Ljava.lang.String; dcount becomes 2 and the element name is java.lang.String. A
		// zero-size two-dimensional array then yields the class of String[][].
		if (cname.startsWith("[")) {

			int dcount = 1;
			while (cname.charAt(dcount) == '[')
				dcount++;
			if (cname.charAt(dcount) == 'L') {
				String className = cname.substring(dcount + 1, cname.length() - 1);
				component = loadClassFromLoaders(className, contextClassLoader, useRootClassLoaderAsContextCl);
			} else {
				// A primitive array name is brackets plus one code letter, such as [I; anything
				// longer is rejected.
				if (cname.length() != dcount + 1) { // malformed array type
					throw new ClassNotFoundException(cname);
				}
				component = ObjectInputStreamWithLoader.primitiveType(cname.charAt(dcount));
			}
			int[] dim = new int[dcount];
			for (int i = 0; i < dcount; i++) {
				dim[i] = 0;
			}
			return Array.newInstance(component, dim).getClass();
		} else {
			return loadClassFromLoaders(cname, contextClassLoader, useRootClassLoaderAsContextCl);
		}
	}

	private Class loadClassFromLoaders(String className, ClassLoader contextClassLoader, boolean useRootClassLoaderAsContextCl) throws ClassNotFoundException {
		Class component;
		try {
			component = contextClassLoader.loadClass(className);
		} catch (Throwable e) {
			if (useRootClassLoaderAsContextCl) {
				component = loadRemoteClass(this, className, contextClassLoader, e);
			} else {
				try {
					component = RMIDeserializer.class.getClassLoader().loadClass(className);
				} catch (Throwable t) {
					component = loadRemoteClass(this, className, contextClassLoader, e);
				}
			}
		}
		return component;
	}

	/**
	 * Takes the stream's next UTF string as the class directory. An empty string, end of stream or
	 * an I/O error each become a ClassNotFoundException, and any failure in the remote loader is
	 * wrapped the same way.
	 */
	private Class loadRemoteClass(ObjectInputStream ois, String className, ClassLoader parentClassLoader, Throwable e) throws ClassNotFoundException {
		String classdir = "";
		try {
			classdir = ois.readUTF();
			if (classdir.equals("")) {
				throw new ClassNotFoundException(
				        JeusMessageBundles.getMessage(JeusMessage_Util._13, new Object[] { className }) + e);
			}
		} catch (EOFException ex) {
			ClassNotFoundException e1 = new ClassNotFoundException("EOF detected for the name of remote class,"
			        + " maybe the class is not for EJB, please add the library for the class " + className + ": context classloader="
			        + parentClassLoader + ", RMIDeserializer classloader=" + RMIDeserializer.class.getClassLoader());
			throw e1;
		} catch (IOException ex) {
			ClassNotFoundException e1 = new ClassNotFoundException(
			        JeusMessageBundles.getMessage(JeusMessage_Util._14, new String[] { classdir, className, parentClassLoader.toString() }), ex);
			throw e1;
		}
		try {
			RemoteClassLoaderRepository remoteClassLoaderRepository = RemoteClassLoaderRepository
			        .getRemoteClassLoaderRepository(parentClassLoader);
			ClassLoader loader = remoteClassLoaderRepository.getRemoteLoader(classdir, parentClassLoader);
			return loader.loadClass(className);
		} catch (Throwable ex) {
			ClassNotFoundException e1 = new ClassNotFoundException(
			        JeusMessageBundles.getMessage(JeusMessage_Util._14, new String[] { classdir, className, parentClassLoader.toString() }), ex);
			throw e1;
		}
	}

	/**
	 * Returns every object unchanged, so enabling resolution in the constructors replaces nothing.
	 */
	@Override
	protected Object resolveObject(Object obj) throws IOException {
		return obj;
	}
}
