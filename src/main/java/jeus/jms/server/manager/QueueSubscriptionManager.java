package jeus.jms.server.manager;

import javax.jms.InvalidSelectorException;

import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.util.logging.JeusLevel;

/**
 * This class extending {@link SubscriptionManager} is connected to an instance
 * of {@link QueueManager} and it takes the route of dispatching queued messages
 * to consumer.
 * 
 */
public class QueueSubscriptionManager extends SubscriptionManager {
	/**
	 * {@code transient} {@link QueueManager} object.
	 * 
	 * @serial
	 */
	private final transient QueueManager queueManager;

	/**
	 * Create an instance for the given {@code QueueManager}.
	 * 
	 * @param entityID
	 *            {@code EntityID} of this subscription
	 * @param queueManager
	 *            {@code QueueManager} this subscription belongs to
	 * @param selector
	 *            message selector
	 * @param cluster
	 *            {@code true} if cluster subscriber. {@code false} otherwise
	 * @throws InvalidSelectorException
	 */
	public QueueSubscriptionManager(EntityID entityID, QueueManager queueManager, String selector, boolean cluster)
			throws InvalidSelectorException {
		super(entityID, queueManager, selector, cluster);
		this.queueManager = queueManager;
		// topic is set before initialize() so the queue form is in place when initialization runs.
		topic = false;
		initialize();
	}

	void initialize() {
		// Assigned before super.initialize() so the parent's initialization sees the
		// queue-specific manager.
		messages = new QueueSubscriptionMessageManager(destination.getEntityID());
		super.initialize();
	}

	void updateSelector(String selector) throws InvalidSelectorException {
		super.updateSelector(selector);
		// Messages returned by selectorUpdated are handed back to the queue manager for
		// redistribution.
		queueManager.recoverMessages(msgQueue.selectorUpdated(this));
	}

	/**
	 * Move message to {@code QueueManager} which has queued messages.
	 */
	void dispatchFailed(ServerMessage message, Throwable t) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [SubscriptionManager/dispatchFailed] ").append(message)
					.toString());
		}
		queueManager.recoverMessage(message);
	}

	void messageDelivered(ServerMessage message) {
		super.messageDelivered(message);
		// The message is completed before the delivery event (6) is fired.
		messages.completed(message);
		destination.messageEvent(message, (byte) 6);
	}

	void messageFailed(ServerMessage message) {
		super.messageFailed(message);
		destination.messageEvent(message, (byte) 40);
	}

	/**
	 * Enqueues the message only while this subscription is dispatchable.
	 * 
	 * @param message
	 *            {@link ServerMessage} object
	 * 
	 * @return {@code true} if the message has been enqueued. {@code false}
	 *         otherwise.
	 */
	public synchronized boolean enqueueMessage(ServerMessage message) {
		// A non-dispatchable subscription returns false without enqueueing, so the caller keeps
		// the message.
		return isDispatchable() && super.enqueueMessage(message);
	}

	public void syncRequest(AdminMessage message) {
		MessageRequest request = new DirectMessageRequest(message);
		msgQueue.handleSyncRequest(request, new MessageSource() {
			public ServerMessage acquireMessage() {
				ServerMessage message = queueManager.acquireMessage(QueueSubscriptionManager.this, request);
				// The listener is attached only when a message was found. Null means nothing was
				// available.
				if (message != null)
					message.setSubscriptionEventListener(QueueSubscriptionManager.this);
				return message;
			}
		});
	}

	/**
	 * request negative acknowledge for the message having the given
	 * {@code messageID}. This message will be redelivered and the
	 * {@code JMSRedelivered} property is set to {@code true}.
	 * 
	 * @param messageID
	 *            {@code MessageID} object
	 */
	public void nacknowledge(MessageID messageID) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [SubscriptionManager/nacknowledge] ").append(messageID)
					.append(" to ").append(this).toString());
		}
		// Only a message still awaiting acknowledgement is recovered. An unknown id is ignored.
		ServerMessage message = msgQueue.removeAcknowledge(messageID);
		if (message != null) {
			message.setLocalConsume(true);
			queueManager.recoverMessage(message);
		}
	}

	public void consumerClosed() {
		super.consumerClosed();
		// move non-acknowledged, queued messages to
		// QueueManager to redelivered.
		if (!cluster)
			destination.removeSubscriber(entityID);
		handleRemainings();
		// Restart distribution after the remaining messages are handed back so other subscriptions
		// can receive them.
		queueManager.startDistribution();
	}

	public void shutdown() {
		super.shutdown();
		destination.removeSubscriber(entityID);
		handleRemainings();
		queueManager.startDistribution();
	}

	private void handleRemainings() {
		// An XA participant keeps its unacknowledged messages as acknowledgements on the queue.
		// Otherwise they are redelivered as ordinary messages.
		if (isXAParticipant()) {
			recoverForShutdown();
		} else {
			recoverAllForShutdown();
		}
	}

	/**
	 * Move (recover) messages in this container to {@code QueueManager}.
	 */
	private void recoverForShutdown() {
		logger.debug(new StringBuffer().append(" ---- [QueueSubscriptionManager/recoverForShutdown] ").append(this)
				.toString());
		// Each list is handed over before it is cleared. Clearing first would lose its messages.
		queueManager.recoverMessages(msgQueue.queue);
		msgQueue.clearQueuedMessage();
		queueManager.recoverAcknowledges(msgQueue.ackQueue);
		msgQueue.clearAcknowledges();
	}

	/**
	 * Recover messages in a {@code MessageQueue} to dispatch. This method would
	 * be called when a {@code Subscription} is closed.
	 */
	private void recoverAllForShutdown() {
		logger.debug(new StringBuffer().append(" ---- [QueueSubscriptionManager/recoverAllForShutdown] ").append(this)
				.toString());
		queueManager.recoverMessages(msgQueue.queue);
		msgQueue.clearQueuedMessage();
		queueManager.recoverMessages(msgQueue.ackQueue);
		msgQueue.clearAcknowledges();
	}

	String createName() {
		StringBuffer buf = new StringBuffer(32);
		// For example, "QSM[ref:dest][---]" when no consumer is set, and "CQSM" for a cluster
		// subscriber.
		buf.append(cluster ? "CQSM[" : "QSM[").append(entityID.getReferenceID()).append(':').append(destination).append(
				']');
		buf.append('[').append(consumer == null ? "---" : consumer.toString()).append(']');
		return buf.toString();
	}
}
