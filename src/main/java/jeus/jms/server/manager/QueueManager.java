/*
 * Manages a point-to-point destination, keeping messages that no subscriber took in a
 * DestinationQueue and handing them back for dispatch when a dispatchable subscription becomes
 * active. Produced messages that find no taker go into msgQueue through messageNotDistributed.
 * activated drains them into the shared executable for redelivery. Synchronous receives go through
 * acquireMessage, which pushes the acquired message to the requesting sink inside an
 * ExecutionCycle. The recover methods send messages either back into executable or into msgQueue's
 * acknowledgement tracking, and the anonymous transacted subscription records consumption that
 * happens without a registered subscriber.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.MessageInfo;
import jeus.jms.common.message.selector.MessageCheck;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.server.mbean.JMSQueueDestinationResource;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;
import jeus.jms.server.transaction.TransactionManager;
import jeus.jms.server.transaction.TransactionalWorks;
import jeus.jms.server.util.ExecutionCycle;
import jeus.util.LinkedHashMap;
import jeus.util.logging.JeusLevel;

/**
 * {@code MessageManager} for point-to-point message.
 * 
 * <p>
 * As an extended class of {@code DestinationManager}, this class takes the
 * point-to-point role as message manager. It uses a {@code DestinationQueue} to
 * manage queued messages.
 * </p>
 * 
 * 
 * @see SubscriptionManager
 * @see QueueMessageManager
 * @see QueueSubscriptionManager
 */
public abstract class QueueManager extends DestinationManager {
	/**
	 * Subscription used for consuming messages without a registered
	 * subscriber.
	 */
	private TransactedSubscription anonymous;

	/**
	 * The queue containing messages for this destination.
	 */
	private DestinationQueue msgQueue;

	/**
	 * Constructs message manager for point-to-point messages with the given
	 * {@code Queue}.
	 * 
	 * @param queue
	 *            Destination object representing {@code Queue}
	 */
	public QueueManager(JeusDestination queue) {
		super(queue);
		// initialize must run here so that msgQueue, messages and anonymous exist before any other
		// method of this manager is used.
		initialize();
	}

	void initialize() {
		super.initialize();
		msgQueue = new DestinationQueue();
		// messages must be assigned before the AnonymousSubscription below is built, because its
		// instance initializer copies and casts QueueManager.this.messages at construction time.
		messages = new QueueMessageManager(entityID);
		anonymous = new AnonymousSubscription();
	}

	void registerMBean(JMSResource parent) throws JMSException {
		// The destination is bound before the MBean is created. If the MBean name is already
		// taken, the whole manager is shut down and the caller gets a ResourceAllocationException,
		// so a half-registered manager is never left open.
		bindDestination();
		try {
			resource = JMSQueueDestinationResource.createMBean(destination.getLocalName(), parent, this);
			stats.init(resource.getinitialStats());
		} catch (InstanceAlreadyExistsException e) {
			e.printStackTrace();
			shutdown();
			throw new ResourceAllocationException("exception occurred creating mbean for " + this);
		}
	}

	/**
	 * Creates a subscription for this queue to accept messages.
	 */
	SubscriptionManager createSubscriptionManager(byte relayType, String peerName) throws JMSException {
		return SubscriptionUtil.addSubscription(this, null, false, true);
	}

	/**
	 * Redispatches the messages held in the {@code msgQueue} when a
	 * dispatchable subscription becomes active.
	 */
	void activated(SubscriptionManager subscription) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [QueueManager/activated] ").append(this).append(" by ")
					.append(subscription).toString());
		}
		// Only a dispatchable subscription triggers redispatch. removeQueuedMessages empties
		// msgQueue, so each held message is handed to executable once, and execution is requested
		// only when executable has work. Callbacks resume in either case.
		if (subscription.isDispatchable()) {
			executable.recover(msgQueue.removeQueuedMessages());
			executor.execute(executable, !executable.isEmpty());
		}
		callbacks.resume();
	}

	public void shutdownForced() {
		// commit(false, true) lets only the first caller move the manager from open to closed; any
		// later or concurrent call returns at once.
		if (!closed.commit(false, true))
			return;
		// The queue is suspended before it is drained so that no new dispatch runs meanwhile.
		// Unacknowledged messages are returned before the queued ones are removed, and each
		// removed message is marked completed in the message manager before the queue is cleared.
		msgQueue.setSuspend(true);
		msgQueue.returnUnackedMessages();
		for (Iterator it = msgQueue.removeQueuedMessages().iterator(); it.hasNext();) {
			ServerMessage message = (ServerMessage) it.next();
			messages.completed(message);
		}
		msgQueue.clearAll();
		clearResources();
	}

	boolean needPersistent(ServerMessage message) {
		// Non-persistent messages are stored too once the current count passes highMark. For
		// example, with highMark 1000, the 1001st pending message is persisted even though its
		// delivery mode is non-persistent.
		return message.isPersistent() || current.get() > highMark;
	}

	/**
	 * Store messages in the {@code msgQueue}.
	 */
	void messageNotDistributed(ServerMessage message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ------ [QueueManager/messageNotDistributed] ").append(this)
					.append(" <- ").append(message.getMessageID()).toString());
		}
		msgQueue.dispatchMessage(message, false);
	}

	void messageNotDistributedLocal(ServerMessage message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ------ [QueueManager/messageNotDistributedLocal] ").append(this)
					.append(" <- ").append(message.getMessageID()).toString());
		}
		// Same as messageNotDistributed, except that the second argument passed to dispatchMessage
		// is true.
		msgQueue.dispatchMessage(message, true);
	}

	/**
	 * Acquires a queued message for a synchronous receive request.
	 */
	ServerMessage acquireMessage(MessageSink selector, MessageRequest request) {
		// The wrapper turns a message acquired for this request into a delivery to selector.
		// postExecution fires message event 2 when the cycle result is 0 and event 7 otherwise,
		// then runs the default post-processing.
		MessageRequest indirect = new IndirectMessageRequest(selector, request) {
			/**
			 * Executes the callback method for handling received messages.
			 */
			public void execute(ServerMessage message) {
				new ExecutionCycle() {
					/**
					 * enqueues the message to the selector
					 * 
					 * @param message
					 *            {@link ServerMessage}
					 * @return {@code true} if a message has been enqueued and
					 *         its receiver is waiting for. {@code false}
					 *         otherwise.
					 */
					public boolean execute(ServerMessage message) {
						return selector.enqueueMessage(message);
					}

					/**
					 * fires the message event for the result of an execution
					 * cycle.
					 * 
					 * @param message
					 *            {@link ServerMessage}
					 * @param result
					 */
					public void postExecution(ServerMessage message, int result) {
						message.messageEvent((result == 0 ? (byte) 2 : (byte) 7));
						super.postExecution(message, result);
					}
				}.startWork(message);
			}
		};
		// The result is whatever the queue hands out for the wrapped request, which may be null.
		return msgQueue.acquireSyncMessage(indirect);
	}

	/**
	 * Returns copies of the queued messages matching the given selector.
	 */
	public List browse(String selector) throws JMSException {
		checkClosed();
		// The selector is parsed before the empty check. An empty queue returns the shared
		// immutable Collections.EMPTY_LIST rather than a new list.
		MessageCheck check = new MessageCheck(selector);
		if (msgQueue.isEmpty())
			return Collections.EMPTY_LIST;
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ------ [QueueManager/browse] target : ")
					.append(msgQueue.getQueueSize()).toString());
		}
		ArrayList result = new ArrayList();
		List messages = msgQueue.getQueue();
		for (Iterator it = messages.iterator(); it.hasNext();) {
			try {
				ServerMessage msg = (ServerMessage) it.next();
				if (check.isSelectedMessage(msg)) {
					// Callers receive client copies, not the server messages that stay in the
					// queue. Any failure while checking or copying ends the browse with a
					// JMSException that names this queue.
					result.add(msg.getClientMessageCopy());
				}
			} catch (Exception e) {
				throw JMSExceptionFactory.createJMSException("failed to browse queue " + this, e);
			}
		}
		return result;
	}

	void recoveredEnqueue(ServerMessage message) {
		executable.enqueueWork(message);
	}

	void recoveredDeliver(ServerMessage message) {
		// Unlike recoveredEnqueue, this marks the message as redelivered before it is queued for
		// dispatch again.
		message.setJMSRedelivered(true);
		executable.enqueueWork(message);
	}

	void messageExpired(ServerMessage message) {
		// The message is dropped from the pending queue before the superclass handles the expiry.
		msgQueue.removeMessage(message.getMessageID());
		super.messageExpired(message);
	}

	void recoverMessage(ServerMessage message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [QueueManager/recoverMessage] ").append(this).append(" <- ")
					.append(message.getMessageID()).toString());
		}
		// The message goes back into executable for another dispatch attempt, not into msgQueue.
		executable.recover(message);
	}

	void recoverMessages(LinkedHashMap unacked) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [QueueManager/recoverMessages] ").append(this).append(" <- ")
					.append(unacked.keySet()).toString());
		}
		// Every value of the unacked map is handed to executable for redispatch; its keys are used
		// only in the log line.
		executable.recover(unacked.values());
	}

	void recoverAcknowledge(ServerMessage message) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [QueueManager/recoverAcknowledge] ").append(this)
					.append(" <- ").append(message.getMessageID()).toString());
		}
		// Unlike recoverMessage, this keeps the message in msgQueue as awaiting acknowledgement
		// instead of dispatching it again.
		msgQueue.recoverAcknowledge(message);
	}

	void recoverAcknowledges(LinkedHashMap unacked) {
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.debug(new StringBuffer().append(" ---- [QueueManager/recoverAcknowledges] ").append(this)
					.append(" <- ").append(unacked.keySet()).toString());
		}
		msgQueue.recoverAcknowledges(unacked);
	}

	public void refresh() {
		// The pending-message statistic is set to the current size of msgQueue, so it is only as
		// fresh as the last call.
		stats.setPendingMessageCount(msgQueue.getQueueSize());
	}

	public boolean isQueue() {
		return true;
	}

	public int getRemainingMessages() {
		return msgQueue.getQueueSize();
	}

	public int removeAllMessage() {
		return msgQueue.clearAll();
	}

	public void removeMessage(String id) throws JMSException {
		MessageID messageID = MessageID.parseMessageID(id);
		// A null result means no queued message had that ID, and this is reported as a
		// JMSException.
		Object message = msgQueue.removeMessage(messageID);
		if (message == null) {
			throw new JMSException("not existing message " + messageID);
		}
	}

	public List getMessageInfo(String selector) throws JMSException {
		// Unlike browse, this does not check whether the manager is closed, and errors from the
		// selector are not wrapped.
		MessageCheck check = new MessageCheck(selector);
		List result = new ArrayList();
		List messages = msgQueue.getQueue();
		for (Iterator it = messages.iterator(); it.hasNext();) {
			ServerMessage message = (ServerMessage) it.next();
			if (check.isSelectedMessage(message)) {
				result.add(MessageInfo.createMessageInfo(message.getMessageType(), message));
			}
		}
		return result;
	}

	public TransactedSubscription getAnonymousSubscription() {
		return anonymous;
	}

	private class AnonymousSubscription implements TransactedSubscription {
		/**
		 * Holds the parent's message manager, cast to QueueMessageManager when this subscription
		 * is constructed.
		 */
		private QueueMessageManager messages;
		{
			messages = (QueueMessageManager) QueueManager.this.messages;
		}

		public void consume(ServerMessage message) {
			// A plain consume is a commit with TransactionManager.NO_TRANSACTION as the
			// transaction ID.
			commitConsume(message, TransactionManager.NO_TRANSACTION);
		}

		public void prepareConsume(ServerMessage message, EntityID transactionID) throws JMSException {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug(
						new StringBuffer().append(" -- [QueueManager/prepare] ").append(message).append(" in ").append(
								transactionID).toString());
			}
			// The prepare record is written with sync set to true.
			messages.prepareConsume(message, transactionID, true);
		}

		public void commitConsume(ServerMessage message, EntityID transactionID) {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug(new StringBuffer().append(" -- [QueueManager/commit] ").append(message).toString());
			}
			messages.completed(message);
		}

		public void rollbackConsume(ServerMessage message, EntityID transactionID, boolean local) {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug(new StringBuffer().append(" -- [QueueManager/rollback] ").append(message).toString());
			}
			messages.rollbackConsume(message, true);
			// After the rollback record is written, the message is produced again with state 100,
			// so it becomes available to consumers once more.
			recoveredProduce(message, 100);
		}

		public void recoveredConsume(ServerMessage message, int state) {
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.debug(
						new StringBuffer().append(" ---- [QueueManager/recoveredMessage] ").append(state).append(" : ")
								.append(message).toString());
			}
			// The listener is set before the state switch so that every recovered message reports
			// its events to this manager, including messages whose state is logged as invalid.
			message.setDestinationEventListener(QueueManager.this);
			switch (state) {
			case 97:
				message.setJMSRedelivered(true);
				// State 97 marks the message as redelivered and leaves it in msgQueue awaiting
				// acknowledgement rather than dispatching it again.
				msgQueue.enqueueAcknowledge(message);
				break;
			case 100:
			case 113:
			case 115:
				// States 100, 113 and 115 are replayed as produce, with the state passed on
				// unchanged.
				recoveredProduce(message, state);
				break;
			default:
				logger
						.log(new StringBuffer().append(" ---- [QueueManager/recoveredConsume] invalid state ").append(
								(char) state).append(" for message ").append(message).toString());
			}
		}

		public void enlisted(TransactionalWorks branch) {
			QueueManager.this.enlisted(branch);
		}

		public void delisted(TransactionalWorks branch) {
			QueueManager.this.delisted(branch);
		}
	}
}
