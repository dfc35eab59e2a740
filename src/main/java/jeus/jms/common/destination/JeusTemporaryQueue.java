/*
 * Temporary JMS queue with type code 113. When built with a connection, it takes its destination
 * ID from that connection and can later be deleted through it. The other constructors set the ID
 * directly or leave it at -1. getDestination copies this object, keeping the connection link when
 * there is one and otherwise carrying the ID.
 */
package jeus.jms.common.destination;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.TemporaryQueue;

import jeus.jms.client.facility.connection.JeusConnection;

public class JeusTemporaryQueue extends TemporaryDestination implements TemporaryQueue {
	public JeusTemporaryQueue() {
		super((byte) 113);
	}

	public JeusTemporaryQueue(String brokerName, String localName) {
		super((byte) 113, brokerName, localName);
	}

	public JeusTemporaryQueue(String brokerName, String localName, long destinationID) {
		super((byte) 113, brokerName, localName);
		setDestinationID(destinationID);
	}

	public JeusTemporaryQueue(String brokerName, String localName, JeusConnection con) {
		super((byte) 113, brokerName, localName, con);
	}

	public Destination getDestination() {
		if (connection == null) {
			// The connection is transient and is never read from the stream, so deserialized
			// instances take this branch and keep only the ID.
			return new JeusTemporaryQueue(getBrokerName(), getLocalName(), getDestinationID());
		} else {
			return new JeusTemporaryQueue(getBrokerName(), getLocalName(), connection);
		}
	}

	public String getQueueName() throws JMSException {
		return getLocalName();
	}
}
