/*
 * JNDI object factory that rebuilds a JeusQueue or JeusTopic from a Reference holding the
 * broker-name and local-name addresses, choosing by the Reference's class name. Input that is not
 * a Reference yields null, and any other class name raises a JMSException.
 */
package jeus.jms.common.destination;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class DestinationOF implements ObjectFactory {
	static Class queueClass;
	static Class topicClass;

	public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable environment) throws Exception {
		if (!(obj instanceof Reference))
			return null;

		Reference ref = (Reference) obj;

		RefAddr brokerNameAddr = ref.get(DestinationIdentity.BROKER_NAME);
		RefAddr localNameAddr = ref.get(DestinationIdentity.LOCAL_NAME);

		String className = ref.getClassName();

		// The Class objects are loaded on first use and cached in the static fields, and only
		// their names are compared.
		if (className.equals(((queueClass == null) ? (queueClass = loadClass("jeus.jms.common.destination.JeusQueue"))
				: queueClass).getName())) {
			return new JeusQueue((String) brokerNameAddr.getContent(), (String) localNameAddr.getContent());
		}

		else if (className.equals(((topicClass == null) ? (topicClass = loadClass("jeus.jms.common.destination.JeusTopic"))
				: topicClass).getName())) {
			return new JeusTopic((String) brokerNameAddr.getContent(), (String) localNameAddr.getContent());
		} else {
			throw new JMSException("invalid type destination " + className);
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
			// kept as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
