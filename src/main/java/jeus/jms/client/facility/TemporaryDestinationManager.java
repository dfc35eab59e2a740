/*
 * Routes messages for a temporary destination inside the client. A user message, whether produced
 * locally or passed in as a packet, is either held per session when transacted or handed to the
 * connection's serial executor. That executor calls the subclass's distribute method. Messages
 * passed to the success callback wait in an acknowledgement queue keyed by message ID. An ack
 * removes them from that queue, and a recover removes them and hands them back to the executor.
 * Transacted sends and acks are gathered per session ID: commitTransacted applies them in order,
 * and rollbackTransacted discards them.
 */
package jeus.jms.client.facility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.jms.JMSException;

import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.consumer.LocalMessageConsumerFacility;
import jeus.jms.client.util.ClientSerialExecutable;
import jeus.jms.common.destination.TemporaryDestination;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;
import jeus.jms.common.util.MessageHandler;
import jeus.jms.common.util.SerialExecutor;
import jeus.util.logging.JeusLogger;

public abstract class TemporaryDestinationManager implements MessageHandler {
	TemporaryDestination destination;

	JeusConnection connnection;
	private SerialExecutor executor;

	DistributionExecutable execution;
	/**
	 * Maps an Integer session ID to a LinkedList of pending TransactionalWork.
	 */
	private Map transacted;
	
	/**
	 * The Class object is found by name once and cached in the static field below.
	 */
	protected JeusLogger logger = JMSLogger.getLogger(temporaryDestinationManagerClass == null ? (temporaryDestinationManagerClass = classForName("jeus.jms.client.facility.TemporaryDestinationManager")) : temporaryDestinationManagerClass);
	static Class temporaryDestinationManagerClass;

	public TemporaryDestinationManager(TemporaryDestination destination) {
		this.destination = destination;

		initialize();
	}

	private void initialize() {
		connnection = destination.getConnection();
		executor = connnection.getClientExecutor();
		execution = new DistributionExecutable();
		transacted = new HashMap();
		// Execution starts unsuspended, so non-transacted messages are distributed as soon as they
		// arrive.
		execution.setSuspend(false);
	}
	
	public TemporaryDestination getDestination() {
		return destination;
	}

	/**
	 * Message came from local producers.
	 * 
	 * @param message
	 *            the message
	 */
	public void produce(ClientMessage message) {
		logger.debug(" ++++ [TemporaryDestinationManager/produce] " + message.getMessageID());
		handleUserMessage(message);
	}

	public void handleMessage(MessageContainer packet) throws JMSException {
		// Admin packets carry acks and recovers; every other packet is treated as a user message.
		if ( packet.isAdminMessage() ) handleAdminMessage((AdminMessage) packet);
		else handleUserMessage((ClientMessage) packet);
	}

	/**
	 * Failures are only printed and are not passed on to any caller.
	 */
	public void handleException(MessageContainer packet, JMSException exception) {
		exception.printStackTrace();
	}

	private void handleUserMessage(ClientMessage message) {
		// check transaction type
		if ( message.isTransacted() ) {
			// A transacted message is only recorded for its session; it reaches distribute when
			// the session commits.
			int sessionID = message.getSessionID();
			addTransactedProducer(sessionID, message);
		} else {
			// The connection's shared client executor runs distribution serially through the
			// execution object.
			executor.execute(execution, message);
		}
	}

	private void addTransactedProducer(int sessionID, ClientMessage message) {
		logger.debug(" ---- [TemporaryDestinationManager/addTransactedProducer] " + message.getMessageID()+" to session "+sessionID);
		List list = getTransactedQueue(sessionID);
		list.add(new TransactionalProducer(message));
	}

	private void addTransactedConsumer(int sessionID, MessageID messageID) {
		logger.debug(" ---- [TemporaryDestinationManager/addTransactedConsumer] " + messageID + " to session " + sessionID);
		List list = getTransactedQueue(sessionID);
		list.add(new TransactionalConsumer(messageID));
	}

	/**
	 * Synchronized so that two callers cannot create separate lists for one session; for example,
	 * the first call for session 5 stores a new list, and later calls return that same list.
	 */
	private synchronized List getTransactedQueue(int sessionID) {
		Integer id = new Integer(sessionID);
		List list = (List) transacted.get(id);
		if ( list == null ) transacted.put(id, list = new LinkedList());
		return list;
	}

	/**
	 * Runs the works in the order they were added: producers enqueue their messages for
	 * distribution, and consumers remove their IDs from the ack queue. The list is cleared but
	 * stays mapped, and a session with no pending work gets an empty list.
	 */
	public void commitTransacted(int sessionID) {
		List list = getTransactedQueue(sessionID);
		Iterator it = list.iterator();
		TransactionalWork work;
		while ( it.hasNext() ) {
			work = (TransactionalWork) it.next();
			work.commit();
		}
		list.clear();
	}

	/**
	 * Both work types do nothing on rollback, so clearing the list drops the held messages and the
	 * pending acks; messages already in the ack queue stay there.
	 */
	public void rollbackTransacted(int sessionID) {
		List list = getTransactedQueue(sessionID);
		Iterator it = list.iterator();
		TransactionalWork work;
		while ( it.hasNext() ) {
			work = (TransactionalWork) it.next();
			work.rollback();
		}
		list.clear();
	}

	/**
	 * Routes the operation IDs as follows: 33 is ignored, 35 and 49 go to a single recover, 50 to
	 * a single ack, 64 and 65 to a multi recover, and 66 to a multi ack; any other ID is ignored.
	 */
	private void handleAdminMessage(AdminMessage packet) {
		switch ( packet.getOperationID() ) {
		case 33 :
			return;
		case 35 :
		case 49 :
			recover((SingleMessageHandleEvent) packet);
			return;
		case 50 :
			acknowledge((SingleMessageHandleEvent) packet);
			return;
		case 64 :
		case 65 :
			recover((MultipleMessageHandleEvent) packet);
			return;
		case 66 :
			acknowledge((MultipleMessageHandleEvent) packet);
			return;
		}
	}

	// MESSAGE Acknowledgement; multi
	private void acknowledge(MultipleMessageHandleEvent message) {
		// The event's transacted flag decides, for every ID in it, whether the ack is held until
		// commit or applied at once.
		boolean transaction = message.isTransacted();
		Iterator it = message.getMessageIterator();
		MessageID id;
		while ( it.hasNext() ) {
			id = (MessageID) it.next();

			if ( transaction ) addTransactedConsumer(message.getSessionID(), id);
			else acknowledge(id);
		}
	}

	// MESSAGE Acknowledgement; single
	private void acknowledge(SingleMessageHandleEvent message) {
		boolean transaction = message.isTransacted();

		MessageID id = message.getMessageID();

		if ( transaction ) addTransactedConsumer(message.getSessionID(), id);
		else acknowledge(id);
	}

	// MESSAGE Recover; multi
	private void recover(MultipleMessageHandleEvent message) {
		// Walks the IDs from last to first; for example, IDs A, B, C are recovered as C, B, A.
		ListIterator it = message.getInverseMessageIterator();
		MessageID id;

		while ( it.hasPrevious() ) {
			id = (MessageID) it.previous();

			recover(id);
		}
	}

	// MESSAGE Recover; single
	private void recover(SingleMessageHandleEvent message) {
		recover(message.getMessageID());
	}

	/**
	 * An unknown or already removed ID is a no-op, because remove returns null.
	 */
	private void acknowledge(MessageID id) {
		execution.removeFromAckqueue(id);
	}

	/**
	 * Only messages still waiting for an ack are handed back; IDs that were already acked are
	 * ignored.
	 */
	private void recover(MessageID id) {
		ClientMessage message = execution.removeFromAckqueue(id);
		if ( message != null ) execution.recover(message);
	}

	/**
	 * Drops queued work and every message waiting for an ack.
	 */
	public void shutdown() {
		execution.shutdown();
	}

	abstract boolean distribute(ClientMessage message) throws JMSException;

	public abstract void addConsumer(LocalMessageConsumerFacility consumer);

	public abstract void removeConsumer(LocalMessageConsumerFacility consumer);

	public abstract boolean consumerAttatched();

	class DistributionExecutable extends ClientSerialExecutable {
		/**
		 * Insertion-ordered map from MessageID to the delivered ClientMessage.
		 */
		private LinkedHashMap ackQueue = new LinkedHashMap();

		public DistributionExecutable() {
			super();
		}

		/**
		 * Delegates to the outer manager's distribute, so the subclass decides how delivery
		 * happens.
		 */
		public boolean execute(ClientMessage work) throws JMSException {
			return distribute(work);
		}

		public void success(ClientMessage work) {
			// enqueue acknowledgement-waiting
			// waiting-queue
			ackQueue.put(work.getMessageID(), work);
		}

		public ClientMessage removeFromAckqueue(MessageID id) {
			return (ClientMessage) ackQueue.remove(id);
		}

		public void shutdown() {
			clearWorks();
			ackQueue.clear();
		}

	}

	private interface TransactionalWork {
		public void commit();

		public void rollback();
	}

	private class TransactionalProducer implements TransactionalWork {
		private ClientMessage message;

		TransactionalProducer(ClientMessage message) {
			this.message = message;
		}

		public void commit() {
			// On commit, the held message is queued for distribution as if it had just arrived.
			execution.enqueueWork(message);
		}

		public void rollback() {}
	}

	private class TransactionalConsumer implements TransactionalWork {
		private MessageID messageID;

		TransactionalConsumer(MessageID messageID) {
			this.messageID = messageID;
		}

		/**
		 * On commit, the deferred ack takes effect by removing the ID from the ack queue.
		 */
		public void commit() {
			execution.removeFromAckqueue(messageID);
		}

		public void rollback() {}
	}

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
     * cause.
     */
    static Class classForName(String name) {
        try { return Class.forName(name); } catch ( ClassNotFoundException cnfe ) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe); }
    }

}
