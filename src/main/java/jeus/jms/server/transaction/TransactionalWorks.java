/*
 * Holds the units of work of one transaction (sends and acknowledgements) and drives them through
 * the javax.transaction.Status states. Each adder wraps a message in one of three inner work types
 * and appends it to the list. The local producer and consumer adders prepare the work at once; the
 * XA adders leave that to prepare(). The phase methods walk the list in insertion order and update
 * the shared state under this object's lock. Once setRollbackOnly has marked the transaction, a
 * later prepare or commit rolls everything back and throws instead.
 */
package jeus.jms.server.transaction;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.TransactionRolledBackException;
import javax.transaction.Status;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import jeus.jms.common.message.MessageID;
import jeus.jms.server.JMSConnection;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.manager.TransactedDestination;
import jeus.jms.server.manager.TransactedSubscription;
import jeus.jms.server.message.ServerMessage;
import jeus.jms.server.persistent.EntityID;

public class TransactionalWorks implements Status
{
	public static final int PREPARE = 0;
	public static final int COMMIT = 1;
	public static final int ROLLBACK = 2;
	/**
	 * Values 10 to 12 lie just above the Status codes 0 to 9 that getString maps, so both sets
	 * share one int range without clashing.
	 */
	public static final int END_STATUS_SUCCESS	= 10;
	public static final int END_STATUS_FAIL		= 11;
	public static final int END_STATUS_SUSPEND	= 12;
	
	/**
	 * Starts at 0, which getString names STATUS_ACTIVE; read and written under this object's lock.
	 */
	private int state;
	/**
	 * Every phase runs over this list in insertion order; transient, so it is not serialized with
	 * the object.
	 */
	private transient List works = new LinkedList();

	public TransactionalWorks() {
	}
	
	public void addWork(TransactionalWork provider) {
		works.add(provider);
	}

	public void addTemporaryProducer(ServerMessage message, JMSConnection connection) {
		TransactionalWork provider = new TransactedTemporaryProvider(message, connection); 
		addWork(provider);
	}
	
	/**
	 * Prepare runs before the add, so a JMSException from prepare leaves the work out of the list
	 * and reaches the caller.
	 */
	public void addLocalProducer(ServerMessage message, DestinationManager manager) throws JMSException {
		TransactionalWork provider = new TransactedProvider(message, manager, TransactionManager.LOCAL_TRANSACTION); 
		provider.prepare();
		addWork(provider);
	}

	/**
	 * The message is looked up by ID on the subscription, and the consume is prepared at once, as
	 * for local producers.
	 */
	public void addLocalConsumer(MessageID messageID, SubscriptionManager manager) throws JMSException {
		ServerMessage messsage = manager.getAcknowledge(messageID); 
		TransactionalWork consumer = new TransactedConsumer(messsage, manager, TransactionManager.LOCAL_TRANSACTION); 
		consumer.prepare();
		addWork(consumer);
	}
	
	/**
	 * XA producers are not prepared here; prepare() prepares them with the rest of the list.
	 */
	public void addProducer(ServerMessage message, DestinationManager manager, EntityID transactionID) {
		TransactionalWork provider = new TransactedProvider(message, manager, transactionID); 
		addWork(provider);
	}

	public void addConsumer(MessageID messageID, SubscriptionManager manager, EntityID transactionID) throws JMSException {
		ServerMessage messsage = manager.getAcknowledge(messageID); 
		TransactionalWork consumer = new TransactedConsumer(messsage, manager, transactionID); 
		addWork(consumer);
	}

	public synchronized int getState() {
		return state;
	}
	
	public synchronized void setState(int state) {
		this.state = state;
	}

	/**
	 * Ignored once the transaction has committed, is rolling back or has rolled back; any other
	 * state, including preparing or committing, becomes marked rollback.
	 */
	public synchronized void setRollbackOnly() {
		switch (state) {
		case STATUS_COMMITTED:
		case STATUS_ROLLEDBACK:
		case STATUS_ROLLING_BACK:
			break;
		default:
			setState(STATUS_MARKED_ROLLBACK);
			break;
		}
	}
	
	/**
	 * An empty list returns XA_RDONLY, telling the transaction manager no commit is needed; the
	 * state still becomes PREPARED. If a work fails to prepare, the state stays PREPARING.
	 */
	public synchronized byte prepare() throws XAException {
		if (state == STATUS_MARKED_ROLLBACK) {
			// Works are undone with local set to true before the rollback error is raised.
			rollback(true);
			throw (new XAException(XAException.XA_RBROLLBACK));
		}

		setState(STATUS_PREPARING);
		if (works.isEmpty()) {
			setState(STATUS_PREPARED);
			return (XAException.XA_RDONLY);
		}
		else {
			executePrepare();
			setState(STATUS_PREPARED);
			return (XAResource.XA_OK);
		}
	}

	public synchronized void rollback(boolean local) {
		setState(STATUS_ROLLING_BACK);
		if (!works.isEmpty()) {
			executeRollback(local);
		}
		setState(STATUS_ROLLEDBACK);
	}

	/**
	 * onePhase selects commitOnephase on each work, which needs no earlier prepare; otherwise
	 * commit is used, which expects each work to have been prepared.
	 */
	public synchronized void commit(boolean onePhase) throws XAException {
		if (state == STATUS_MARKED_ROLLBACK) {
			rollback(true);
			throw (new XAException(XAException.XA_RBROLLBACK));
		}

		setState(STATUS_COMMITTING);
		if (!works.isEmpty()) {
			if (onePhase) {
				executeOnephaseCommit();
			}
			else {
				executeCommit();
			}
		}
		setState(STATUS_COMMITTED);
	}
	
	/**
	 * Always uses the two-phase commit of each work, because the local adders already prepared
	 * them; a marked transaction ends in a JMS TransactionRolledBackException rather than an
	 * XAException.
	 */
	public synchronized void commitLocalTransaction() throws JMSException {
		if (state == STATUS_MARKED_ROLLBACK) {
			rollback(true);
			throw (new TransactionRolledBackException("transaction is marked rollback"));
		}
	
		setState(STATUS_COMMITTING);
		if (!works.isEmpty()) {
			executeCommit();
		}
		setState(STATUS_COMMITTED);
	}
	
	/**
	 * Drops every work without running any phase on it.
	 */
	public synchronized void clearBranch() {
		works.clear();
	}
	
	/**
	 * A failure in the first work means nothing has committed yet, so the whole list is rolled
	 * back and XA_RBROLLBACK is thrown. A later failure does not stop the loop: with three works
	 * where the second fails, the first stays committed, the third is still tried, and XA_HEURMIX
	 * is thrown at the end.
	 */
	private void executeOnephaseCommit() throws XAException {
		boolean failed = false;
		TransactionalWork work = null; 
		for (Iterator it = works.iterator(); it.hasNext();) {
			try {
				work = (TransactionalWork) it.next();
				work.commitOnephase();
			} 
			catch (JMSException e) {
				if (works.indexOf(work) == 0) {
					rollback(true);
					throw (new XAException(XAException.XA_RBROLLBACK));
				}
				failed = true;
			}
		}

		if (failed) {
			throw (new XAException(XAException.XA_HEURMIX));
		}
	}
	
	/**
	 * Stops at the first failure; works before it stay prepared, and the error is reported as
	 * XAER_RMERR.
	 */
	private void executePrepare() throws XAException {
		TransactionalWork work = null; 
		Iterator it = works.iterator();
		
		try {
			while (it.hasNext()) {
				work = (TransactionalWork) it.next();
				work.prepare();
			}
		} 
		catch (JMSException e) {
			throw (new XAException(XAException.XAER_RMERR));
		}
	}

	private void executeCommit() {
		TransactionalWork work = null; 
		Iterator it = works.iterator();
		
		while (it.hasNext()) {
			work = (TransactionalWork) it.next();
			work.commit();
		}
	}

	/**
	 * Each work receives the same local flag, which it passes on to its manager.
	 */
	private void executeRollback(boolean local) {
		TransactionalWork work = null; 
		Iterator it = works.iterator();
		
		while (it.hasNext()) {
			work = (TransactionalWork) it.next();
			work.rollback(local);
		}
	}
	
	public synchronized String getStatusString() {
		return getString(state);
	}
	
	/**
	 * Cases 0 to 9 are the numeric values of the javax.transaction.Status constants, written as
	 * literals.
	 */
	public String getString(int value) {
		switch (value) {
		case 0:
			return "STATUS_ACTIVE";
		case 1:
			return "STATUS_MARKED_ROLLBACK";
		case 2:
			return "STATUS_PREPARED";
		case 3:
			return "STATUS_COMMITTED";
		case 4:
			return "STATUS_ROLLEDBACK";
		case 5:
			return "STATUS_UNKNOWN";
		case 6:
			return "STATUS_NO_TRANSACTION";
		case 7:
			return "STATUS_PREPARING";
		case 8:
			return "STATUS_COMMITTING";
		case 9:
			return "STATUS_ROLLING_BACK";
		case END_STATUS_SUCCESS:
			return "END_STATUS_SUCCESS";
		case END_STATUS_FAIL:
			return "END_STATUS_FAIL";
		case END_STATUS_SUSPEND:
			return "END_STATUS_SUSPEND";
		default:
			return "invalid state " + value;
		}
	}
	
	/**
	 * A send to a destination. prepare enlists this transaction with the destination before
	 * preparing the produce, and commit or rollback delist it in a finally block, so delisting
	 * happens even if the manager throws.
	 */
	protected class TransactedProvider implements TransactionalWork {

		private TransactedDestination manager;
		private ServerMessage message;
		private EntityID transactionID;

		TransactedProvider(ServerMessage message, TransactedDestination manager, EntityID transactionID) {
			this.message = message;
			this.manager = manager;
			this.transactionID = transactionID;
		}

		/**
		 * Produces straight to the destination with no enlist or delist.
		 */
		public void commitOnephase() throws JMSException {
			manager.produce(message);
		}

		public void prepare() throws JMSException {
			engage();
			manager.prepareProduce(message, transactionID);
		}
		
		public void commit() {
			try {
				message.setTransacted(false);
				manager.commitProduce(message, transactionID);
			} finally {
				release();
			}
		}
		
		public void rollback(boolean local) {
			try { 
				message.setTransacted(false);
				manager.rollbackProduce(message, transactionID, local);
			} finally {
				release();
			}
		}

		private void engage() {
			manager.enlisted(TransactionalWorks.this);
		}
		
		private void release() {
			manager.delisted(TransactionalWorks.this);
		}
	}

	/**
	 * An acknowledgement on a subscription, with the same enlist, prepare and delist pattern as
	 * the producer.
	 */
	protected class TransactedConsumer implements TransactionalWork {

		private TransactedSubscription manager;
		private ServerMessage message;
		private EntityID transactionID;

		TransactedConsumer(ServerMessage message, TransactedSubscription manager, EntityID transactionID) {
			this.message = message;
			this.manager = manager;
			this.transactionID = transactionID;
		}

		public void commitOnephase() {
			manager.consume(message);
		}
		
		public void prepare() throws JMSException {
			engage();
			manager.prepareConsume(message, transactionID);
		}
		
		public void commit() {
			try {
				message.setTransacted(false);
				manager.commitConsume(message, transactionID);
			} finally {
				release();
			}
		}
		
		public void rollback(boolean local) {
			try { 
				message.setTransacted(false);
				manager.rollbackConsume(message, transactionID, local);
			} finally {
				release();
			}
		}
		
		private void engage() {
			manager.enlisted(TransactionalWorks.this);
		}
		
		private void release() {
			manager.delisted(TransactionalWorks.this);
		}
	}

	/**
	 * A message for a temporary destination is held until commit and then sent on the connection,
	 * in both the one-phase and the two-phase path; rollback just drops it.
	 */
	protected class TransactedTemporaryProvider implements TransactionalWork {

		private JMSConnection connection;
		private ServerMessage message;

		public TransactedTemporaryProvider(ServerMessage message, JMSConnection connection) {
			this.message = message;
			this.connection = connection;
		}

		public void prepare() {
			// No prepare action
		}

		public void commitOnephase() {
			connection.sendMessage(message);
		}

		public void commit() {
			connection.sendMessage(message);
		}
		
		public void rollback(boolean local) {
			// Nothing to undo
		}
	}
}
