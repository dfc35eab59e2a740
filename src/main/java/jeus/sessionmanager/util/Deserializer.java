/*
 * Deserializes objects from a stream, resolving each class name through the current thread's
 * context class loader, or through the root loader when the thread has none, so application
 * classes can be found.
 */
package jeus.sessionmanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import jeus.util.JeusRootClassLoader;

public class Deserializer extends ObjectInputStream
{
	public Deserializer(InputStream in) throws IOException
	{
		super(in);
  }

  /** Used to load a local class equivalent, if possible **/
  @Override
  protected Class resolveClass(ObjectStreamClass desc) throws ClassNotFoundException
	{
		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// The fallback keeps resolution working on threads that have no context loader set.
			if(loader == null)
				loader = JeusRootClassLoader.loader;

			// array types cannot be loaded through ClassLoader.loadClass
			if(desc.getName().startsWith("["))
				return Class.forName(desc.getName(), false, loader);

			// Plain class names use the loader's own delegation.
			return loader.loadClass(desc.getName());
		}
		catch(ClassNotFoundException cnfe)
		{
			throw cnfe;
		}
  }

}
