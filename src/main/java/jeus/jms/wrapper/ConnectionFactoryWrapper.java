/*
 * Base for the queue and topic connection factory wrappers. It holds the export name,
 * local-transaction flag, resource type and vendor, builds the JNDI Reference that
 * ConFactoryWrapperFactory resolves, and can recreate the vendor factory from such a Reference.
 * Subclasses supply the vendor object through getDelegate, whose own Reference is nested at
 * position 0.
 */
package jeus.jms.wrapper;

import java.net.URL;
import java.net.URLClassLoader;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jeus.jndi.objectfactory.ReferenceRefAddr;
import jeus.util.JeusRootClassLoader;

/**
 *
 *  An instanceobject of the wrapper of Connection Factory.
 */
public abstract class ConnectionFactoryWrapper implements Referenceable 
{
	/**
	 * When the constructor receives a non-null Reference, getReference returns it unchanged
	 * instead of building a new one.
	 */
	protected Reference ref = null; 
	protected boolean isLocalTransaction;
	protected String  exportName;
	protected int resourceType;
	protected String vendor;
	public ConnectionFactoryWrapper(Reference ref, String exportName, boolean isLocalTransaction, int resourceType, String vendor)
	{
		this.ref = ref;
		this.exportName = exportName;
		this.isLocalTransaction = isLocalTransaction;
		this.resourceType = resourceType;
		this.vendor = vendor;
	}
	
	// Builds the vendor's connection factory from the inner reference stored at position 0
	public static Object getFactoryFromReference(Reference ref, String exportName)
		throws JMSException 
	{
		Reference innerRef = (Reference)ref.get(0).getContent();
		String classurl = innerRef.getFactoryClassLocation();
		
		Class factorycl;
		String classname = innerRef.getFactoryClassName();
		try 
		{
			// A null factory class location means the class is loaded through the root class
			// loader; otherwise a new URLClassLoader is built over that single URL on every call.
			if (classurl == null)
			{
				factorycl = JeusRootClassLoader.loader.loadClass(classname);
			}
			else
			{
				URL[] srcURL = new URL[1];
				srcURL[0] = new URL(innerRef.getFactoryClassLocation());
				factorycl = new URLClassLoader(srcURL).loadClass(classname);
			}
			ObjectFactory factory = (ObjectFactory)factorycl.newInstance();
			return factory.getObjectInstance(innerRef, null, null, null);
		} catch (Throwable t)
		{
			// Any failure, including class loading, instantiation or the vendor factory's own
			// error, surfaces as a JMSException built from the message text.
			throw new JMSException(t.getMessage());
		}
	}

	public Reference getReference() throws NamingException 
	{
		if ( ref == null ) 
		{
			ref = new Reference("jeus.jms.wrapper.ConnectionFactoryWrapper",
										"jeus.jms.wrapper.ConFactoryWrapperFactory",
										null);
			// The positions matter: JMSConFactoryManager reads export name at 1, type at 2 and
			// vendor at 3, and getFactoryFromReference reads the nested reference at 0.
			ref.add(0, new ReferenceRefAddr("CONFACTORY", ((Referenceable)getDelegate()).getReference()));
			ref.add(1, new StringRefAddr("EXPORTNAME", exportName));
			ref.add(2, new StringRefAddr("TYPE", Integer.toString(resourceType)));
			ref.add(3, new StringRefAddr("VENDOR", vendor));
		} 
		return ref;
	}
	
	public int getResourceType() 
	{
		return resourceType;
	}
	
	public abstract Object getDelegate();
}
