/*
 * Base server-side consumer that pushes messages from a destination to a client over a parent
 * connection. Concrete subclasses supply the manager hooks: filtering, delivery bookkeeping,
 * fetching messages for redelivery, acknowledgement and expiry removal. deliver runs a message
 * through checkMessage, notifies the manager, then sendMessage wraps it in a DelivablePackage
 * tagged with consumer, global consumer and session IDs and hands it to the connection. recover
 * re-fetches a message by ID and either resends it as redelivered or drops it as expired. JMX
 * statistics are bound by registerMBean and stay null until then, which sendMessage and recover
 * check for.
 */
package jeus.jms.server.jms;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JMSSessionStats;

import jeus.jms.common.admin.AdminMessage;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DelivablePackage;
import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.message.MessageCheck;
import jeus.management.j2ee.jms.JMSSessionResource;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

public abstract class JMSConnectionConsumer implements JMSConnectionConnector, JMSSessionConnector, ManagerConnector {
	private MessageCheck messageCheck;
	private int sessionID;
	public JMSConnection connection; // parent
	private JMSSession session;
	private DestinationImpl destination;
	/**
	 * Tells an assigned session ID apart from the default 0, which sessionID alone cannot show.
	 */
	private boolean isSetSessionID;

	/**
	 * Stamped on both the package and the message in sendMessage, and passed to isDeliveredMessage
	 * when deciding the redelivered flag.
	 */
	public long GConsumerID;
	public int LocalConsumerID;
	public int ClientEntryID;

	private int consumerID;
	public boolean isStored;
	public String selector;

	/**
	 * Null until registerMBean binds it; when set, sendMessage attaches it to the package together
	 * with a send start timestamp.
	 */
	public TimeStatisticImpl sendTime;

	// J2EE JMX
	public JMSSessionResource jmsSessionRscMBean;
	public CountStatisticImpl durableSubscriptionCount;
	public CountStatisticImpl expiredMessageCount;
	public CountStatisticImpl messageCount;
	public CountStatisticImpl pendingMessageCount;
	public TimeStatisticImpl messageWaitTime;
	private String mbeanName;

	public void setConnection(JMSConnection connection) {
		this.connection = connection;
	}

	public void setSessionID(int id) {
		this.sessionID = id;
		isSetSessionID = true;
	}

	public boolean isSetSessionID() {
		return isSetSessionID;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setConsumerID(int id) {
		this.consumerID = id;
	}

	public void setSession(JMSSession session) {
		this.session = session;
	}

	public void setDestination(DestinationImpl destination) {
		this.destination = destination;
	}

	public JMSClientEntry getEntry() {
		return connection.getEntry();
	}

	/**
	 * @param selector
	 * @throws InvalidSelectorException
	 */
	public void setMessageSelector(String selector) throws InvalidSelectorException {
		this.selector = selector;

		// Each call builds a fresh MessageCheck, so a later selector replaces an earlier one; the
		// field is assigned before the selector is parsed, so a failed parse still leaves it
		// non-null.
		this.messageCheck = new MessageCheck();
		this.messageCheck.setMessageSelector(selector);
	}

	/**
	 * Check if the message is selected message.
	 * 
	 * @param message
	 * @return predicate of selection; true when no selector is set
	 * @throws JMSException
	 */
	public boolean isSelectedMessage(MessageImpl message) throws JMSException {
		// Null only while setMessageSelector has never been called.
		if (this.messageCheck == null) {
			return true;
		}

		return this.messageCheck.isSelectedMessage(message);
	}

	public void sendMessage(MessageImpl message) {
		this.sendMessage(message, false);
	}

	public void sendMessage(MessageImpl message, boolean setRedelivered) {
		// Any exception while building the log line is swallowed, so logging never blocks
		// delivery.
		try {
			JMSServer.log("[JMSConnectionConsumer] of GConsumerID " + GConsumerID + " send messageID " + message.getJMSMessageID() + " to " + destination.getName() + "( consumerID: " + consumerID + ", sessionID:" + sessionID + ", setRedelivered:" + setRedelivered + ")");
		} catch (Exception e) {

		}

		DelivablePackage pkg = new DelivablePackage(message);
		// Only ever set to true here; false leaves the package's own default.
		if (setRedelivered)
			pkg.redelivered = true;
		pkg.setConsumerID(consumerID);
		pkg.setGConsumerID(GConsumerID);
		message.setGConsumerID(GConsumerID);
		pkg.setSessionID(sessionID);

		// Stays 0 until after the package is handed to the connection, so the wait time runs from
		// the message timestamp to the end of the hand-off.
		long sendMessageEnd = 0;

		if (sendTime != null) {
			pkg.sendStartTime = System.currentTimeMillis();
			pkg.sendTimeStat = sendTime;
			connection.sendMessage(pkg);
		} else {
			connection.sendMessage(pkg);
		}

		if (messageCount != null) {
			messageCount.increase();
		}

		if (messageWaitTime != null) {
			if (sendMessageEnd == 0)
				sendMessageEnd = System.currentTimeMillis();
			try {
				// Example: a JMS timestamp of 1000 and an end time of 1250 record a wait of 250; a
				// timestamp later than the end time gives a negative value, which is not recorded.
				long _waitTime = sendMessageEnd - message.getJMSTimestamp();
				if (_waitTime >= 0)
					messageWaitTime.addData(_waitTime);
			} catch (Exception e) {
			}
		}
	}

	public void sendAdminMessage(AdminMessage adminMessage) {
		// Only switch IDs 101 and 102 are acted on, each locally first and then forwarded to the
		// client; any other ID is ignored.
		switch (adminMessage.getSwitchID()) {
		case 101: // stop
			stop();
			connection.sendAdminMessageToClient(adminMessage);
			break;
		case 102: // close
			close();
			connection.sendAdminMessageToClient(adminMessage);
			break;
		}
	}

	/**
	 * Check if this message can be delivered to the consumer, finally send it to the client.
	 * 
	 * @param message
	 * @return false when the message will not be delivered to the consumer, else true.
	 */
	public boolean deliver(MessageImpl message) {
		// A message this global consumer has already received is sent with the redelivered flag
		// set.
		return deliver(message, isDeliveredMessage(message, GConsumerID));
	}

	public boolean deliver(MessageImpl message, boolean setRedelivered) {
		// When checkMessage rejects, the manager is not notified and nothing is sent.
		if (checkMessage(message)) {
			notifyDeliverToManager(message);
			sendMessage(message, setRedelivered);
			return true;
		}
		return false;
	}

	public abstract void notifyDeliverToManager(MessageImpl message);

	public abstract boolean checkMessage(MessageImpl message);

	public abstract MessageImpl redeliver(String messageID);

	public abstract void acknowledge(String messageID);

	public abstract void removeExpiredMessage(String messageID);

	/**
	 * Test if the message has already been delivered to the consumer.
	 */
	public abstract boolean isDeliveredMessage(MessageImpl message, long consumerID);

	public abstract void closeManager();

	public abstract DestinationImpl getDestination();

	public abstract SubscriptionManager getSubscriptionManager();

	public abstract void setManager() throws JMSException;

	public void recover(String messageID) throws JMSException {
		// The result is used without a null check, so redeliver must return a message for any ID
		// that reaches recover.
		MessageImpl message = redeliver(messageID);
		message.setJMSRedelivered(true);
		// Expired messages are removed through the subclass hook and counted only when statistics
		// are registered.
		if (MessageCheck.isNotExpiredMessage(message)) {
			JMSServer.log(destination, 4090, new String[] { destination.getName(), message.getJMSMessageID(), toString() }, 2);
			sendMessage(message, true);
		}
		else {
			removeExpiredMessage(message.getJMSMessageID());
			if (expiredMessageCount != null)
				expiredMessageCount.increase();

			JMSServer.log(4091, 1);
		}
	}

	/**
	 * Removes this session from the connection and logs the close.
	 */
	public synchronized void close() {
		// Runs under this object's lock, the same lock any other synchronized method of the object
		// uses.
		connection.removeSession(sessionID);
		JMSServer.log(4092, 2);
	}

	/**
	 * Logs the stop.
	 */
	public void stop() {
		JMSServer.log(4093, 2);
	}

	/**
	 * The base implementation never filters local messages; subclasses may override.
	 */
	public boolean NotDeliverLocalMessage(int messageConnectionID, int clientEntryID) {
		return false;
	}

	public long getGConsumerID() {
		return GConsumerID;
	}

	public void setGConsumerID(long _GConsumerID) {
		GConsumerID = _GConsumerID;
	}

	public String toString() {
		// Keeps Object's identity string so log lines can tell consumers apart.
		String temp = super.toString();
		return "[" + temp + " GConsumerID " + GConsumerID + "]";
	}

	/*******************************************************************
	 * 
	 * JMX
	 * 
	 *******************************************************************/
	// JMX name: connection MBean name + "_Ses-" + sessionID
	public String getMBeanName() {
		// Built once and cached, so connection and sessionID must be set before the first call;
		// later session ID changes do not rename it.
		if (mbeanName == null) {
			mbeanName = connection.getMBeanName() + "_Ses-" + sessionID;
			return mbeanName;
		} else {
			return mbeanName;
		}
	}

	public ObjectName getMBeanObjectName() {
		if (jmsSessionRscMBean == null) {
			return null;
		}
		return jmsSessionRscMBean.getObjectName();
	}

	/** Creates the session resource MBean and binds its statistics to this consumer. */
	protected void registerMBean() {
		// Without a connection MBean nothing is registered and every statistic field stays null.
		if (connection.jmsConnectionRscMBean == null)
			return;

		// JMX
		try {
			// If this throws InstanceAlreadyExistsException, the statistic fields below are left
			// unbound and the failure is only logged.
			jmsSessionRscMBean = (JMSSessionResource) JMSSessionResource.createMBean(getMBeanName(), connection.jmsConnectionRscMBean.getObjectName(), this);
			durableSubscriptionCount = (CountStatisticImpl) jmsSessionRscMBean.getDurableSubscriptionCount();
			expiredMessageCount = (CountStatisticImpl) jmsSessionRscMBean.getExpiredMessageCount();
			messageCount = (CountStatisticImpl) jmsSessionRscMBean.getMessageCount();
			pendingMessageCount = (CountStatisticImpl) jmsSessionRscMBean.getPendingMessageCount();
			messageWaitTime = (TimeStatisticImpl) jmsSessionRscMBean.getMessageWaitTime();
			jmsSessionRscMBean.setConnectionConsumer(true);

			// JMSConnectionConsumer registers its SendTime here.
			sendTime = (TimeStatisticImpl) jmsSessionRscMBean.getSendTime();
			// Adds this consumer's session stats to the parent connection's statistics.
			connection.jmsConnectionRscMBean.addJMSSessionStats((JMSSessionStats) jmsSessionRscMBean.getstats());

		} catch (InstanceAlreadyExistsException e) {
			JMSServer.log("[JMSSession] Could not register JMSSessionResource for " + getMBeanName(), e);
		}
	}

	public boolean isServerSession() {
		return false;
	}

	public void refresh() {
		// durableSubscriptionCount
		if (this instanceof JMSTopicConnectionConsumer) {
			JMSTopicConnectionConsumer _cons = (JMSTopicConnectionConsumer) this;
			if (_cons.isDurableSubscriber()) {
				durableSubscriptionCount.setValue(1);
			} else {
				durableSubscriptionCount.setValue(0);
			}
		}

		// pendingMessageCount from the subscription manager
		SubscriptionManager _subMgr = getSubscriptionManager();
		// Pending count mirrors the subscription manager's message number; with no manager, the
		// previous value is kept.
		if (_subMgr != null) {
			pendingMessageCount.setValue(_subMgr.getMessageNumber());
		}
	}
}
