/*
 * Connects a connection consumer to a point-to-point queue. It reuses a stored global consumer ID
 * when the server knows this client and local consumer, and otherwise takes a new one. Selection,
 * delivery notices, acknowledgements, redelivery and expiry are delegated to the QueueManager
 * obtained in setManager. Before that call the manager is null, and each hook does nothing,
 * returns false or returns null.
 */
package jeus.jms.server.jms;

import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.QueueManager;
import jeus.jms.server.manager.SubscriptionManager;

public class JMSQueueConnectionConsumer extends JMSConnectionConsumer{
	private QueueImpl queue;
    private QueueManager manager;
	/**
	 * isStored records whether the ID came from the server's stored record (true) or is new
	 * (false).
	 */
	public JMSQueueConnectionConsumer(QueueImpl queue, String selector, int ClientEntryID, int LocalConsumerID) throws JMSException {
		this.queue = queue;
		setMessageSelector(selector);
		long alreadyGConsumerID = JMSServer.getReceiverGConsumerID(ClientEntryID, LocalConsumerID);
		if(alreadyGConsumerID != -1) {
			GConsumerID = alreadyGConsumerID;
			isStored = true;
		} else {
			GConsumerID = JMSSession.getNextGConsumerID();
			isStored = false;
		}
		this.ClientEntryID = ClientEntryID;
		this.LocalConsumerID = LocalConsumerID;
	}

	/**
	 * Must run after construction. It registers this consumer with the server for the queue, keeps
	 * the returned manager, and registers the MBean.
	 */
	public void setManager() throws JMSException {
        manager = (QueueManager)JMSServer.getDestinationManager(queue.getQueueName());
      this.manager = JMSServer.addJMSConsumer(this, queue);
        registerMBean();
	}

	public boolean checkMessage(MessageImpl message) {
		// A selector evaluation error is printed and treated as not selected.
		try {
			return isSelectedMessage(message);
		} catch (JMSException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public DestinationImpl getDestination() {
		return queue;
	}
	
	public void acknowledge(String messageID) {
		if(manager != null) manager.acknowledge(messageID, null);
	}
	
	public void removeExpiredMessage(String messageID) {
		if(manager != null) manager.removeExpiredMessage(messageID);
	}
	
	public boolean isDeliveredMessage(MessageImpl message, long GConsumerID) {
		JMSServer.log("[JMS] QueueConConsumer message :" +message +  ", GConsumerID:" +GConsumerID);
		if(manager != null) 
			return manager.isDeliveredMessage(message, GConsumerID);
		else
			return false;
	}

	/**
	 * The stored receiver record is deleted and the consumer detached from the manager before the
	 * superclass close.
	 */
	public void close(){
		JMSServer.deleteReceiverConsumerPersistent(GConsumerID);
		if(manager != null) {
			manager.removeJMSConsumer(this);
		}
		super.close();
	}
	
	public void closeManager() {
		this.manager = null;
	}
	
	public SubscriptionManager getSubscriptionManager() {
		return manager;
	}
	
	/**
	 * Always reports asynchronous receive for this consumer.
	 */
	public boolean isSynchronousReceive() {
		return false;
	}
	public MessageImpl redeliver(String messageID) {
		if(manager != null) 
			return manager.redeliver(messageID);
		else 
			return null;
	}

	public void notifyDeliverToManager(MessageImpl message) {
		if(manager != null) 
			try {
				manager.notifyDelivered(message, null);
			} catch (JMSException ex) {
				ex.printStackTrace();
			}
	}

	/**
	 * Writes the type tag byte 1 followed by the queue name.
	 */
	public void writeConsumerInfo(DataIO dio) throws IOException {
		dio.writeByte((byte)1);
		dio.writeString(queue.getQueueName());
    }
}
