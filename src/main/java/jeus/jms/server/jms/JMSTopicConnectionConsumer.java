/*
 * Server-side topic consumer for connection consumers, durable when a durable name is given and
 * non-durable otherwise. Each constructor reuses a global consumer ID already recorded by
 * JMSServer, marking isStored, or draws a fresh one. setManager must run after construction to
 * register with a SubscriptionManager. Until then, and after closeManager, the manager-backed
 * methods do nothing or return null or false. close deletes the persisted non-durable record and
 * detaches from the manager.
 */
package jeus.jms.server.jms;

import java.io.IOException;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.SubscriptionManager;

public class JMSTopicConnectionConsumer extends JMSConnectionConsumer implements TopicConsumable {
	private TopicImpl topic;

	private boolean noLocal;

	private String durableName;

	private int connectionID;

	private String clientID;

	private SubscriptionManager manager;

	/**
	 * JMSServer returns -1 when nothing is recorded under (ClientEntryID, LocalConsumerID). In
	 * that case a new ID is drawn and isStored stays false.
	 */
	public JMSTopicConnectionConsumer(TopicImpl topic, String selector, boolean noLocal, int connectionID, int ClientEntryID,
			int LocalConsumerID) throws InvalidSelectorException {
		this.topic = topic;
		setMessageSelector(selector);
		this.noLocal = noLocal;
		this.connectionID = connectionID;

		long alreadyGConsumerID = JMSServer.getNonDurableGConsumerID(ClientEntryID, LocalConsumerID);

		if (alreadyGConsumerID != -1) {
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
	 * The existing ID is looked up by topic name, client ID and durable name, so subscribing again
	 * with the same three values keeps the same global ID.
	 */
	public JMSTopicConnectionConsumer(TopicImpl topic, String selector, boolean noLocal, int connectionID, String clientID,
			String durableName, JMSConnection connection, int ClientEntryID, int LocalConsumerID) throws JMSException {
		this.topic = topic;
		setMessageSelector(selector);
		this.noLocal = noLocal;
		this.durableName = durableName;
		this.clientID = clientID;
		this.connectionID = connectionID;

		long alreadyGConsumerID = JMSServer.getDurableGConsumerID(topic.getTopicName(), clientID, durableName);
		if (alreadyGConsumerID != -1) {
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
	 * The manager kept is the one returned by addJMSConsumer. A JMSException from either JMSServer
	 * call propagates before registerMBean, so the MBean is registered only after the consumer is
	 * added.
	 */
	public void setManager() throws JMSException {
		if (durableName == null) {
			manager = JMSServer.getNonDurableSubscriptionManager(topic);
			manager = JMSServer.addJMSConsumer(this, topic);
		} else {
			manager = JMSServer.getDurableSubscriptionManager(topic.getTopicName(), clientID, durableName);
			manager = JMSServer.addJMSConsumer(this, topic, clientID, durableName, selector, connection);
		}
		registerMBean();
	}

	/**
	 * A selector that throws while being evaluated counts as no match, so that message is skipped
	 * instead of failing delivery.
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
		return topic;
	}

	/**
	 * Only non-durable consumers lose their persisted record, so durable subscriptions outlive the
	 * consumer. A null manager, as left by closeManager, is only logged. super.close follows
	 * either path.
	 */
	public void close() {
		if (durableName == null) {
			JMSServer.deleteNonDurableConsumerPersistent(GConsumerID);
		}

		try {
			if (manager != null) {
				manager.removeJMSConsumer(this);
			} else {
				JMSServer.log("[JMS] JMSTopicConnectionConsumer.close null manager, probably closed already");
			}
		} catch (JMSException ex) {
			ex.printStackTrace();
		}
		super.close();
	}

	public void notifyDeliverToManager(MessageImpl message) {
		if (manager != null) {
			try {
				manager.notifyDelivered(message, this);
			} catch (JMSException ex) {
				ex.printStackTrace();
			}
		}
	}

	public MessageImpl redeliver(String messageID) {
		if (manager != null) {
			return manager.redeliver(messageID);
		}
		return null;
	}

	/**
	 * A JMSException from the manager is swallowed, so a failed acknowledgement is invisible to
	 * the caller.
	 */
	public void acknowledge(String messageID) {
		try {
			if (manager != null) {
				manager.acknowledge(messageID, this);
			}
		} catch (JMSException ex) {

		}
	}

	public void removeExpiredMessage(String messageID) {
		if (manager != null) {
			manager.removeExpiredMessage(messageID);
		}
	}

	/**
	 * With no manager, every message reports as not yet delivered.
	 */
	public boolean isDeliveredMessage(MessageImpl message, long GConsumerID) {
		if (manager != null) {
			return manager.isDeliveredMessage(message, GConsumerID);
		}
		return false;
	}

	public boolean isDurableSubscriber() {
		if (durableName == null) {
			return false;
		} else {
			return true;
		}
	}

	public void closeManager() {
		this.manager = null;
	}
	public SubscriptionManager getSubscriptionManager() {
		return this.manager;
	}

	public String toString() {
		String temp = super.toString();
		if (durableName == null) {
			return temp + ", non-durable";
		} else {
			return temp + ", durable";
		}
	}

	public boolean isSynchronousReceive() {
		return false;
	}

	/**
	 * A true result means the message must be suppressed. For example, with noLocal set,
	 * connectionID 5 and ClientEntryID 2, a message from (5, 2) gives true and one from (5, 3)
	 * gives false.
	 */
	public boolean NotDeliverLocalMessage(int messageConnectionID, int clientEntryID) {
		if (noLocal && connectionID == messageConnectionID && ClientEntryID == clientEntryID) {
			return true;
		}
		return false;
	}

	/**
	 * Only durable subscriptions can be described. The layout is a marker byte followed by topic
	 * name, durable name and client ID, in that order.
	 */
	public void writeConsumerInfo(DataIO dio) throws IOException {
		if (durableName == null) {
			throw new IllegalStateException("[JMSTopicConnectionConsumer] Do not support cluster " + "service for nondurable subscription");
		}
		// consumer type marker for a durable topic subscription
		dio.writeByte((byte) 3);
		dio.writeString(topic.getTopicName());
		dio.writeString(durableName);
		dio.writeString(clientID);
	}
}
