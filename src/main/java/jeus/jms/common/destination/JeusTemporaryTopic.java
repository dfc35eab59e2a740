/*
 * Temporary JMS topic with type code 116. When built with a connection, it takes its destination
 * ID from that connection and can later be deleted through it. The other constructors set the ID
 * directly or leave it at -1. getDestination copies this object, keeping the connection link when
 * there is one and otherwise carrying the ID.
 */
package jeus.jms.common.destination;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.TemporaryTopic;

import jeus.jms.client.facility.connection.JeusConnection;

public class JeusTemporaryTopic extends TemporaryDestination implements TemporaryTopic {
	public JeusTemporaryTopic() {
		super((byte) 116);
	}

	public JeusTemporaryTopic(String brokerName, String localName) {
		super((byte) 116, brokerName, localName);
	}

	public JeusTemporaryTopic(String brokerName, String localName, long destinationID) {
		super((byte) 116, brokerName, localName);
		setDestinationID(destinationID);
	}

	public JeusTemporaryTopic(String brokerName, String localName, JeusConnection con) {
		super((byte) 116, brokerName, localName, con);
	}

	public Destination getDestination() {
		if (connection == null) {
			// The connection is transient and is never read from the stream, so deserialized
			// instances take this branch and keep only the ID.
			return new JeusTemporaryTopic(getBrokerName(), getLocalName(), getDestinationID());
		} else {
			return new JeusTemporaryTopic(getBrokerName(), getLocalName(), connection);
		}
	}

	public String getTopicName() throws JMSException {
		return getLocalName();
	}
}
