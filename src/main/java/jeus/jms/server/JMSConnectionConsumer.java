/*
 * Consumer owned directly by a connection rather than by a session. Its MBean is created under the
 * connection's MBean. Messages it sends carry target ID 23 and its consumer ID, and that target ID
 * is what the connection's dispatcher uses to route returning packets back to this consumer. Its
 * name is the connection name followed by ".C" and the consumer ID.
 */
package jeus.jms.server;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.mbean.JMSConnectionConsumerResource;

public class JMSConnectionConsumer extends AbstractConsumer 
	implements MessageHandler {

	private final JMSConnection connection;

	public JMSConnectionConsumer(SubscriptionManager manager, 
			JMSConnection connection, long connectionID, int consumerID) {
		super(manager, connectionID, consumerID);
		this.connection = connection;
		consumerName = connection
			+".C"+consumerID;
	}
	
	/**
	 * Shuts the consumer down and then removes it from the connection's map, which also lowers the
	 * connection's consumer count.
	 */
	public void closeConsumer() {
		shutdown();
		connection.consumerRemoved(consumerID);	
	}
	
	/**
	 * A name clash is reported as a ResourceAllocationException, and the stats are taken from the
	 * new MBean.
	 */
	void registerMBean() throws JMSException {
		try {
			mbean = JMSConnectionConsumerResource.createMBean(consumerName, connection.getMbeanObject(), this);
		} catch (InstanceAlreadyExistsException e) {
			throw new ResourceAllocationException(
					"exception occurred creating mbean for "+this);
		}	
		
		stats = mbean.getInitialStats();
	}
	
	/**
	 * The parent teardown runs first, then the stats are removed from the connection.
	 */
	void destroyMBean() {
		super.destroyMBean();
		connection.removeJMSConsumerStats(stats);
	}
	
	/**
	 * Target ID 23 and the consumer ID let the client route the message to this consumer before it
	 * goes out through the connection.
	 */
	void sendData(MessageContainer message) {
		message.setTargetID((byte) 23);
		message.setConsumerID(consumerID);
		connection.sendMessage(message);
	}

}
