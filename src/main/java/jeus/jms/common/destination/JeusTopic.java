/*
 * JMS topic destination with type code 84 that adds no fields to JeusDestination, so it uses the
 * inherited wire format unchanged. createReference builds a JNDI Reference that names this class
 * and DestinationOF as its factory, caching both loaded Class objects in static fields.
 */
package jeus.jms.common.destination;

import javax.jms.Topic;
import javax.naming.Reference;

public class JeusTopic extends JeusDestination implements Topic {
	public JeusTopic() {
		super((byte) 84);
	}

	public JeusTopic(String brokerName, String topicName) {
		super((byte) 84, brokerName, topicName);
	}

	public String getTopicName() {
		return getLocalName();
	}

	protected Reference createReference() {
		// The null third argument gives no factory location, so the factory is found by its class
		// name alone.
		return new Reference(((topicClass == null) ? (topicClass = loadClass("jeus.jms.common.destination.JeusTopic"))
				: topicClass).getName(), ((destinationOFClass == null) ? (destinationOFClass = loadClass("jeus.jms.common.destination.DestinationOF"))
				: destinationOFClass).getName(), null);
	}

	static Class topicClass;
	static Class destinationOFClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
