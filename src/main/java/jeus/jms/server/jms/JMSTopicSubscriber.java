/*
 * Server-side topic subscriber that registers with its SubscriptionManager in its constructor and
 * then receives messages through deliver. deliver and acknowledge keep a count of unacknowledged
 * messages under msgCountSync, along with the first-delivery and last-ack times. After every
 * delivery, checkStatus uses these values to spot clients that keep failing to receive or stop
 * acknowledging. It then closes the client's entry and sets toBeClosed. Once closed or marked,
 * later deliveries are acknowledged and dropped, and the subscriber removes itself from its
 * manager.
 */
package jeus.jms.server.jms;

import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.message.DataIO;
import jeus.jms.common.util.ThreadPool;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.TopicManager;

public class JMSTopicSubscriber extends JMSConsumer implements TopicConsumable {
	private TopicImpl topic;

	private boolean noLocal;

	private String durableName;

	private int connectionID;

	private String clientID;

	private SubscriptionManager manager;

	/**
	 * When true, deliver calls clearBuffer on the superclass right after each delivery to a
	 * non-durable subscriber.
	 */
	public static final boolean nonDurable_notStore = ThreadPool.getBooleanParamValue("jeus.jms.server.nonDurable.notStore", false);

	/**
	 * Number of consecutive failed deliveries allowed for a reconnected client; the default -1
	 * turns that check off.
	 */
	public static final int AllowNotReceiveCount = ThreadPool.getIntParamValue("jeus.jms.server.reconnect.AllowNotReceiveCount", -1);

	/**
	 * Milliseconds allowed without an acknowledgement (default 600000, ten minutes); zero or less
	 * turns the slow-ack check off.
	 */
	public static final long AllowNotReceiveInterval = ThreadPool.getLongParamValue("jeus.jms.server.topic.AllowNotReceiveInterval",
			600000);

	/**
	 * A stalled subscriber is closed only when its unacknowledged count is above this value, 400
	 * by default.
	 */
	public static final long topic_AllowNotReceiveCount = ThreadPool.getLongParamValue("jeus.jms.server.topic.AllowNotReceiveCount", 400);

	/**
	 * -1 means no acknowledgement has arrived yet.
	 */
	private long lastAckTime = -1;
	/**
	 * -1 means nothing has been delivered yet.
	 */
	private long firstSentTime = -1;
	private Object msgCountSync = new Object();
	/**
	 * Deliveries minus acknowledgements; read and changed under msgCountSync.
	 */
	private int messageCount = 0;
	/**
	 * Snapshot of messageCount taken when the interval is first exceeded; 0 means no snapshot, and
	 * acknowledge resets it.
	 */
	private int lastSlowMessageCount = 0;
	/**
	 * Consecutive failed deliveries; a successful one resets it to 0.
	 */
	private int notSendCount;
	/**
	 * Set by checkStatus when it decides the client is stuck; deliver then rejects further
	 * messages.
	 */
	public boolean toBeClosed = false;
	/**
	 * Copy of the non-durable manager that survives closeManager, so closeCheck can still
	 * deregister.
	 */
	private SubscriptionManager _nonDurManager;

	/**
	 * Registers with the non-durable manager at once, so no separate setManager step is needed.
	 */
	public JMSTopicSubscriber(TopicImpl topic, String selector, boolean noLocal, int connectionID, int ClientEntryID,
			int LocalConsumerID, String connectionInfo) throws JMSException {
		super(connectionInfo);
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
		manager = JMSServer.addJMSConsumer(this, topic);
		_nonDurManager = manager;
	}

	/**
	 * Unlike the non-durable constructor, this one does not call setMessageSelector; the selector
	 * goes only to addJMSConsumer.
	 */
	public JMSTopicSubscriber(TopicImpl topic, String selector, boolean noLocal, int connectionID, String clientID, String durableName,
			int ClientEntryID, int LocalConsumerID, String connectionInfo) throws JMSException {
		super(connectionInfo);
		this.topic = topic;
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

		manager = JMSServer.getDurableSubscriptionManager(topic.getTopicName(), clientID, durableName);
		manager = JMSServer.addJMSConsumer(this, topic, clientID, durableName, selector);
	}

	public boolean isDurableSubscriber() {
		if (durableName == null) {
			return false;
		} else {
			return true;
		}
	}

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
	 * Every acknowledgement lowers the count, stamps the time and drops the slow snapshot, so
	 * stall detection starts over. JMSException from the manager is swallowed.
	 */
	public void acknowledge(String messageID) {
		synchronized (msgCountSync) {
			messageCount--;
			lastAckTime = System.currentTimeMillis();
			lastSlowMessageCount = 0;
		}
		JMSServer.log("[JMSTopicSubscriber] of " + toString() + " acknowledge message of " + messageID + " with messageCount of "
				+ messageCount);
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

	public boolean isDeliveredMessage(MessageImpl message, long GConsumerID) {
		if (manager != null) {
			return manager.isDeliveredMessage(message, GConsumerID);
		}
		return false;
	}

	/**
	 * The message is counted before delivery, so a failed delivery still adds to messageCount.
	 * checkStatus runs in finally with the outcome; a JMSException leaves result false and counts
	 * as a failed send.
	 */
	public boolean deliver(MessageImpl message) {
		if (isClosed || toBeClosed) {
			closeCheck(message);
			return false;

		}
		boolean result = false;
		try {
			synchronized (msgCountSync) {
				if (firstSentTime == -1) {
					firstSentTime = System.currentTimeMillis();
				}
				messageCount++;
			}
			JMSServer.log("[JMS] JMSTopicSubscriber " + "GConsumerID :" + GConsumerID + ", isDurableSubscriber():" + isDurableSubscriber()
					+ ", nonDurable_notStore :" + nonDurable_notStore);
			// Non-durable subscribers have their buffer cleared right after delivery only when
			// nonDurable_notStore is set.
			if (!(isDurableSubscriber()) && nonDurable_notStore) {
				result = super.deliver(message);
				super.clearBuffer();
			} else {
				result = super.deliver(message);
			}

			return result;
		} catch (JMSException ex) {
			JMSServer.log(4150, 2);
			result = false;
		} finally {
			checkStatus(result);
		}
		// Reached only after a JMSException, since a normal delivery returns inside the try.
		return false;
	}

	/**
	 * Logs and acknowledges the rejected message, which also lowers messageCount, then
	 * deregisters. If closeManager has cleared manager, the saved _nonDurManager is used instead.
	 * Each step's failure is swallowed or logged, so the rest still runs.
	 */
	private void closeCheck(MessageImpl message) {
		try {
			JMSServer.log("Subscriber " + toString() + " is closed already, so delivery of " + message.getJMSMessageID()
					+ " is invalidated.", 3);
		} catch (Throwable e) {
		}
		try {
			acknowledge(message.getJMSMessageID());
		} catch (Throwable e) {
		}

		if (manager != null) {
			try {
				manager.removeJMSConsumer(this);
			} catch (Exception ex) {
				JMSServer.log("Subscriber " + toString() + " got error while being destroyed from manager");
			}
		} else if (_nonDurManager != null) {
				try {
					_nonDurManager.removeJMSConsumer(this);
				} catch (Exception ex) {
					JMSServer.log("Subscriber " + toString() + " got error while being destroyed from manager");
				}
			
		}
	}

	private void checkStatus(boolean result) {
		try {
			// check if Client not receiving message
			boolean isClosedEntry = false;
			JMSServer.log("Subscriber " + toString() + " checkStatus \n" + " notSendCount:" + notSendCount + ", AllowNotReceiveInterval:"
					+ AllowNotReceiveInterval + ", topic_AllowNotReceiveCount:" + topic_AllowNotReceiveCount + " \n" + " lastAckTime:"
					+ lastAckTime + ", firstSentTime:" + firstSentTime + "\n " + " currentTime:" + System.currentTimeMillis() + " \n"
					+ " messageCount:" + messageCount + ", lastSlowMessageCount:" + lastSlowMessageCount, 3);
			// The consecutive-failure check runs only when a limit is configured.
			if (AllowNotReceiveCount != -1) {
				if (result) {
					notSendCount = 0;
				} else {
					notSendCount++;
					if (getEntry().isReconnected()) {
						JMSServer.log("Subscriber " + toString() + " gets 'not receiving count' (" + notSendCount + ") with limit of "
								+ AllowNotReceiveCount);
					}
					// Only a reconnected client's entry is closed. With a limit of 3, the fourth
					// consecutive failure closes it.
					if (getEntry().isReconnected() && notSendCount > AllowNotReceiveCount) {
						// Close the connection only for a reconnected client
						JMSServer.log("Subscriber " + toString() + " exceeds 'not receiving count' (" + notSendCount
								+ ") with the limit of " + AllowNotReceiveCount + " for reconnected client, so let it restart");

						getEntry().closeEntry();
						isClosedEntry = true;
					}
				}
			}
			// Takes two steps. On the first call past the interval, messageCount is snapshotted.
			// On a later call still past it, the entry is closed if the count has not fallen below
			// the snapshot and is above topic_AllowNotReceiveCount. Example: last ack at 0 and a
			// call at 700000 with a count of 450 takes the snapshot; the next call with 451
			// closes, but one with 300 does not.
			if (AllowNotReceiveInterval > 0) {
				boolean toClose = false;
				// check if Client slow on message ack
				synchronized (msgCountSync) {
					if (lastAckTime != -1 && firstSentTime != -1) {
						if ((System.currentTimeMillis() - lastAckTime) > AllowNotReceiveInterval) {
							JMSServer.log("Subscriber " + toString() + " did not send message ack during " + AllowNotReceiveInterval);
							if (lastSlowMessageCount == 0) {
								lastSlowMessageCount = messageCount;
							} else {
								if (lastSlowMessageCount <= messageCount && messageCount > topic_AllowNotReceiveCount) {
									JMSServer.log("Subscriber " + toString() + " is concluded to be stucked while processing message"
											+ " during " + AllowNotReceiveInterval + ", so close it");
									toClose = true;
									toBeClosed = true;
								}
							}
						}
					} else {
						// With no acknowledgement ever, the interval is measured from the first
						// delivery instead.
						if (lastAckTime == -1 && firstSentTime != -1) {
							if ((System.currentTimeMillis() - firstSentTime) > AllowNotReceiveInterval) {
								JMSServer.log("Subscriber " + toString() + " only received messages during " + AllowNotReceiveInterval);
								if (lastSlowMessageCount == 0) {
									lastSlowMessageCount = messageCount;
								} else {
									if (lastSlowMessageCount <= messageCount && messageCount > topic_AllowNotReceiveCount) {
										JMSServer.log("Subscriber " + toString() + " is concluded to be stucked while processing message"
												+ " during " + AllowNotReceiveInterval + ", so close it");
										toClose = true;
										toBeClosed = true;
									}
								}
							}
						}
					}
				}
				// Skips closing when the failure-count check already closed the entry in this
				// call.
				if (toClose && !isClosedEntry) {
					// We need to close connection for slow client
					getEntry().closeEntry();
				}
			}

		} catch (Exception e) {
			JMSServer.log("Subscriber " + this + " got unknown problem while doing checking status", e);
		}
	}

	/**
	 * The persisted record is deleted only for non-durable subscribers and only when
	 * TopicManager.StoreNondurableInfo is set; a failure there is logged and close continues.
	 */
	public void close() {
		if (durableName == null && TopicManager.StoreNondurableInfo) {
			try {
				JMSServer.deleteNonDurableConsumerPersistent(GConsumerID);
			} catch (Throwable e) {
				JMSServer.log("Subscriber " + toString() + " got problem while deleting information from storage");
			}
		}
		if (manager != null) {
			try {
				manager.removeJMSConsumer(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.close();
	}

	/**
	 * Only manager is cleared; _nonDurManager still lets closeCheck deregister later.
	 */
	public void closeManager() {
		this.manager = null;
	}

	public SubscriptionManager getSubscriptionManager() {
		return this.manager;
	}

	public String toString() {
		String temp = super.toString();
		return temp + ((durableName == null) ? ", non-durable" : ", durable") + ((noLocal) ? ", noLocal true" : ", noLocal false")
				+ ", connectionID: " + connectionID;
	}

	/**
	 * Same rule as the connection consumer: suppress only when noLocal is set and both the
	 * connection ID and client entry match the message's.
	 */
	public boolean NotDeliverLocalMessage(int messageConnectionID, int clientEntryID) {
		if (noLocal && connectionID == messageConnectionID && ClientEntryID == clientEntryID) {
			return true;
		}
		return false;
	}

	/**
	 * Durable subscriptions only. The layout is marker byte 3, then topic name, durable name and
	 * client ID.
	 */
	public void writeConsumerInfo(DataIO dio) throws IOException {
		if (durableName == null) {
			throw new IllegalStateException("[JMSTopicSubscriber] Do not support cluster " + "service for nondurable subscription");
		}

		// consumer type marker for a durable topic subscription
		dio.writeByte((byte) 3);
		dio.writeString(topic.getTopicName());
		dio.writeString(durableName);
		dio.writeString(clientID);
	}
}
