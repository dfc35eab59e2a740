/*
 * Base for temporary queues and topics that can be linked to the connection that owns them. Only
 * instances built with a connection can be deleted or report closed consumers, and both calls are
 * passed on to that connection.
 */
package jeus.jms.common.destination;

import javax.jms.JMSException;

import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.consumer.JeusLocalMessageConsumer;

public abstract class TemporaryDestination extends DestinationIdentity {
	protected transient JeusConnection connection;

	public TemporaryDestination(byte type) {
		super(type);
	}

	public TemporaryDestination(byte type, String brokerName, String localName) {
		super(type, brokerName, localName);
	}

	public TemporaryDestination(byte type, String brokerName, String localName, JeusConnection connection) {
		super(type, brokerName, localName);
		this.connection = connection;
		// The connection must not be null here; its connection ID becomes the destination ID.
		setDestinationID(connection.getConnectionID());
	}

	public JeusConnection getConnection() {
		return connection;
	}

	public void delete() throws JMSException {
		if (connection == null) {
			// Instances without a connection, such as ones rebuilt from the stream or from an ID,
			// are not owned by this client and cannot be deleted.
			throw new JMSException("temporary queue is not owned by current client");
		}

		connection.removeTemporaryDestination(this);
	}

	public void consumerClosed(JeusLocalMessageConsumer consumer) {
		// There is no null check here, unlike delete, so this must be called only on instances
		// built with a connection.
		connection.consumerClosed(this, consumer);
	}
}
