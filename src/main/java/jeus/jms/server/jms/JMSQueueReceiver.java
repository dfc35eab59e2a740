/*
 * Represents a queue receiver on the server side. On construction it reuses or allocates a global
 * consumer ID and registers at once with the server's manager for the queue. The manager hooks
 * forward to that QueueManager and no-op or return false or null once closeManager clears it.
 * Closing deletes the stored receiver record and runs the base close under the lock, then detaches
 * from the manager.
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

public class JMSQueueReceiver extends JMSConsumer{
	private QueueImpl queue;
	private QueueManager manager;
	
	/**
	 * If the server already holds an ID for this client entry and local consumer, it is reused and
	 * isStored is set. Otherwise a new ID is taken from JMSSession.
	 */
	public JMSQueueReceiver(QueueImpl queue, String selector, int ClientEntryID, int LocalConsumerID, String connectionInfo) throws JMSException {
		super(connectionInfo);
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

        manager = (QueueManager)JMSServer.getDestinationManager(queue.getQueueName());
		// The manager returned by addJMSConsumer is the one every hook uses.
		this.manager = JMSServer.addJMSConsumer(this, queue);
	}
	
	/**
	 * A selector evaluation error is printed and the message treated as not selected.
	 */
	public boolean checkMessage(MessageImpl message) {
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

	public void notifyDeliverToManager(MessageImpl message) {
		if(manager != null) 
			try {
				manager.notifyDelivered(message, null);
			} catch (JMSException ex) {
				ex.printStackTrace();
			}
	}

	
	public MessageImpl redeliver(String messageID) {
		if(manager != null) 
			return manager.redeliver(messageID);
		else
			return null;
	}
	
	public void acknowledge(String messageID) {
		if(manager != null) manager.acknowledge(messageID, null);
	}

	public void removeExpiredMessage(String messageID) {
		if(manager != null) manager.removeExpiredMessage(messageID);
	}

	public boolean isDeliveredMessage(MessageImpl message, long GConsumerID){
		if(manager != null) 
			return manager.isDeliveredMessage(message, GConsumerID);
		else 
			return false;
	}

	/**
	 * The record deletion and base close run under the lock. Detaching from the manager happens
	 * after the lock is released.
	 */
	public void close() {
		synchronized(this){
			JMSServer.deleteReceiverConsumerPersistent(GConsumerID);
			super.close();
		}
		if(manager != null) manager.removeJMSConsumer(this);
	}

	/**
	 * After this call, the hooks stop forwarding and return false or null.
	 */
	public void closeManager() {
		this.manager = null;
	}

	public SubscriptionManager getSubscriptionManager() {
		return manager;
	}

	public void writeConsumerInfo(DataIO dio) throws IOException {
		dio.writeByte((byte)1);
		dio.writeString(queue.getQueueName());
    }

}
