/*
 * Turns the naming-server element of a server's JAXB configuration into a JNDIServerDescriptor,
 * writing defaults into the element as it goes. The ServerType overload supplies a clone of a
 * prebuilt default element when the server has none, attaches it, and delegates to the
 * NamingServerType overload. That overload makes sure a pooling element exists and converts it
 * through ThreadPoolingDescriptorJaxbHelper. The static default element is only cloned here and
 * never attached directly.
 */
package jeus.descriptor.bind;

import java.io.Serializable;

import javax.xml.bind.JAXBException;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.util.XmlUtils;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.NamingServerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SharedPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolingType;

public class JNDIServerDescriptorJB extends JNDIServerDescriptor implements Serializable {
	
	static final long serialVersionUID = -649652897661745917L;

	/**
	 * Built once from the shared object factory at class load. Callers get clones of it, so
	 * defaults filled into a server's element do not alter this template.
	 */
	public static final NamingServerType defaultNamingType;
	
	static {
		ObjectFactory objectFactory;

		objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		defaultNamingType = objectFactory.createNamingServerType();	
	}
	
	/**
	 * Changes its argument: a server without a naming-server element gets a clone of the default
	 * attached. A clone failure is rethrown as DomainDescriptorException.
	 */
	public static JNDIServerDescriptor getJNDIServerDescriptor(ServerType runtimeServerType) throws DomainDescriptorException {
		NamingServerType namingServerType = runtimeServerType.getNamingServer();
		if(namingServerType == null) {
			try {
				namingServerType = defaultNamingType.cloneNamingServerType();
			} catch(JAXBException ex) {
				throw new DomainDescriptorException("failed to clone jndi-config element ", ex);
			}
			// Attaching the clone lets later readers of the server configuration see the same
			// element that the conversion below fills with defaults.
			runtimeServerType.setNamingServer(namingServerType);
		}
		return getJNDIServerDescriptor(namingServerType);
	}

	/**
	 * The same for a naming-server element alone; a null element gets the defaults.
	 */
	public static JNDIServerDescriptor getJNDIServerDescriptor(NamingServerType namingServerType) throws DomainDescriptorException {
		JNDIServerDescriptor jndiDesc;
		jndiDesc = new JNDIServerDescriptor();
		// Here the clone is not attached to anything, so the defaults written below exist only in
		// this local element and in the returned descriptor.
		if(namingServerType == null) {
			try {
				namingServerType = defaultNamingType.cloneNamingServerType();
			} catch(JAXBException ex) {
				throw new DomainDescriptorException("failed to clone jndi-config element ", ex);
			}
		}

		ThreadPoolingType runtimeThreadPoolType = namingServerType.getPooling();
		// A missing pooling element becomes a shared pool whose reserved thread count is the
		// schema default, and it is attached to the naming element before conversion.
		if (runtimeThreadPoolType == null) {
			ObjectFactory objectFactory = new ObjectFactory();
			runtimeThreadPoolType = objectFactory.createThreadPoolingType();
			SharedPoolType shared = objectFactory.createSharedPoolType();
			runtimeThreadPoolType.setShared(shared);
			
			shared.setReservedThreadNum(shared.getDefaultReservedThreadNum());
			
			namingServerType.setPooling(runtimeThreadPoolType);
		}
		
		XmlUtils.fillDefault(runtimeThreadPoolType);
		jndiDesc.setThreadPoolingDescriptor(ThreadPoolingDescriptorJaxbHelper.getThreadPoolingDescriptor(runtimeThreadPoolType));
		
		return jndiDesc;
	}

}
