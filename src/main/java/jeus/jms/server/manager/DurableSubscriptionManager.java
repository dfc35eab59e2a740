/*
 * Keeps one durable topic subscription, identified by client ID, durable name and selector, with
 * at most one attached consumer at a time. Incoming messages pass through sendMessage, are
 * filtered by the selector and handed to that consumer. Pending messages live in a
 * TopicMessageTable keyed by GConsumerIDLast, which addJMSConsumer2 takes from the first consumer
 * and forces onto later ones, so a returning consumer is replayed the backlog. Acknowledgements
 * remove table entries, and for messages carrying a deliver list, only after that list's
 * removeConsumer returns true. setTopicManager and setMessageTable must run before most other
 * methods, since those dereference topicManager and messageTable.
 */
package jeus.jms.server.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.jms.message.MessageInfo;
import jeus.jms.common.util.CollectionsWithLock;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSServer;
import jeus.jms.server.dispatcher.MessageDispatcher;
import jeus.jms.server.jms.JMSSessionConnector;
import jeus.jms.server.jms.JMSTopicSubscriber;
import jeus.jms.server.message.MessageCheck;
import jeus.jms.server.message.MessageDeliverEntry;
import jeus.jms.server.message.TopicMessageTable;
import jeus.jms.server.persistent.DurableConsmerInfo;
import jeus.jms.server.transaction.txContext;
import jeus.management.j2ee.jms.JMSDestinationResource;
import jeus.management.j2ee.jms.JMSDurableSubscriberResource;
import jeus.util.ErrorMsgManager;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

public class DurableSubscriptionManager extends SubscriptionManager {

	private TopicManager topicManager;

	private String clientID;

	private String name;

	private String selectorString;

	private ManagerConnector consumer;

	private MessageCheck messageCheck = new MessageCheck();

	private TopicMessageTable messageTable;

	/**
	 * -1 means no global consumer ID is known yet; once set, it keys this subscription's rows in
	 * messageTable, the persisted durable record and the storage acknowledgements.
	 */
	public long GConsumerIDLast = -1;

	/**
	 * Consumer changes (addJMSConsumer, removeJMSConsumer, dumpStatus) take the write lock and
	 * sendMessage takes the read lock, so the consumer cannot be swapped in the middle of a
	 * delivery.
	 */
	private ReadWriteLock changeConsumerSync = new WriterPreferenceReadWriteLock();

	private Sync rd_ = changeConsumerSync.readLock();

	private Sync wr_ = changeConsumerSync.writeLock();

	/**
	 * Maps message ID to the deliver list of messages that arrived with one; guarded by
	 * synchronizing on the map itself, and entries are dropped in acknowledge2.
	 */
	private HashMap msgDeliverList = new HashMap();

	/**
	 * management
	 */
	public JMSDurableSubscriberResource jmsDurableSubscriberResourceMBean;

	/**
	 * Computed once by getMBeanName and then reused, so later selector changes do not rename the
	 * MBean.
	 */
	private String mbeanName;

	public DurableSubscriptionManager(String clientID, String name, String selector) throws InvalidSelectorException {
		this.clientID = clientID;
		this.name = name;
		selectorString = selector;

		// Any InvalidSelectorException from setMessageSelector propagates, so no instance is built
		// with a rejected selector.
		messageCheck.setMessageSelector(selector);
	}

	public void setToMetaData3(ServerMetaData3 svrMeta3) {
		// Records only GConsumerIDLast, the topic name, client ID and durable name; needs
		// topicManager already set.
		DurableConsmerInfo durableInfo = new DurableConsmerInfo(GConsumerIDLast, -1, -1, topicManager.getDestination().getName(), clientID, name);

		svrMeta3.durableList.add(durableInfo);
	}

	@Override
	public void restoreMessages() {
		System.out.println("[JMS] DurableSubscriptionManager.resotreMessages() Should not be called!!");
	}

	public String getClientID() {
		return clientID;
	}

    @Override
	public boolean isClientIDActivity() {
		// don't return the result of getClientID. already clientID is pure
		// clientID.
		if (getClientID() == null)
			return false;
		return true;
	}

	public String getDurableName() {
		return name;
	}

	public String getSelector() {
		return selectorString;
	}

	/**
	 * Examples: old "" and new null return early, as do old "a" and new "a"; old null and new null
	 * match none of the tests and reach setMessageSelector(null) again.
	 */
	public void setSelector(String _seletor) throws InvalidSelectorException {

	    // nothing to do when the selector is unchanged (null and "" count as equal)
		if ((_seletor == null && selectorString != null && selectorString.length() == 0)
				|| (selectorString == null && _seletor != null
		                && _seletor.length() == 0)
				|| (_seletor != null && selectorString != null
		                && _seletor.equals(selectorString))) {
			return;
		}

		// The cached mbeanName keeps the selector hash it was built with.
		this.selectorString = _seletor;
		messageCheck.setMessageSelector(_seletor);
	}

    @Override
	public DestinationImpl getDestination() {
		return topicManager.getDestination();
	}

    @Override
	public boolean isActive() {
		if (consumer != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSynchronousReceive() {
		// With no consumer the subscription reports synchronous receive.
		if (consumer == null) {
			return true;
		}
		return consumer.isSynchronousReceive();
	}

	public void setMessageTable(TopicMessageTable table) {
		messageTable = table;
	}

	public void setTopicManager(TopicManager manager) {
		topicManager = manager;

		// registerMBean reads topicManager, so it must run after the assignment; each call to this
		// setter registers again.
		registerMBean();
	}

	/**
	 * Registers the durable subscriber MBean under the destination's MBean.
	 */
	@Override
	public void registerMBean() {
		// When the topic has no destination MBean, no subscriber MBean is created and the field
		// keeps its previous value.
		if (topicManager.jmsDestinationResourceMBean == null) {
			return;
		}

		try {
			jmsDurableSubscriberResourceMBean = (JMSDurableSubscriberResource) JMSDurableSubscriberResource.createMBean(getMBeanName(), topicManager.jmsDestinationResourceMBean.getObjectName(), this);
		} catch (InstanceAlreadyExistsException e) {
			// A name clash is only printed; registration carries on without an MBean.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the MBean name once and caches it.
	 */
	private String getMBeanName() {
		if (mbeanName == null) {
			if (selectorString != null) {
				// Example: clientID "c1", name "sub" gives "JMSDur_c1_sub_" plus the selector
				// string's hashCode, or just "JMSDur_c1_sub" with a null selector.
				mbeanName = new StringBuffer().append("JMSDur_").append(clientID).append("_").append(name).append("_").append(selectorString.hashCode()).toString();
			} else {
				mbeanName = new StringBuffer().append("JMSDur_").append(clientID).append("_").append(name).toString();
			}
			// When jmsDestinationResourceMBean is set, its name and an underscore are put in
			// front.
			if (jmsDestinationResourceMBean != null) {
				mbeanName = new StringBuffer().append(jmsDestinationResourceMBean.getName()).append("_").append(mbeanName).toString();
			}
		}
		return mbeanName;
	}

	/**
	 * JMX
	 */
	public void unregisterMBean() {
		if (jmsDurableSubscriberResourceMBean == null)
			return;

		jmsDurableSubscriberResourceMBean.destroyMBean();
		// Clearing the field makes a second unregisterMBean call a no-op.
		jmsDurableSubscriberResourceMBean = null;
	}

	/**
	 * Sets the consumer, assigns it the known GConsumerID (or takes the
	 * consumer's one if none is known yet) and delivers the remaining messages.
	 * 
	 * @param _consumer
	 *            the consumer to add
	 */
	private void addJMSConsumer2(ManagerConnector _consumer) throws JMSException {
		// Any consumer set earlier is replaced without being notified.
		this.consumer = _consumer;

		this.consumer.setDestination(topicManager.getDestination());
		JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[DurableSubscriptionManager] ").append(topicManager.getDestination().getName()).append(" adds consumer ").append(_consumer).toString());

		// Example: the first consumer has ID 7, so GConsumerIDLast becomes 7; a later consumer
		// with ID 12 is reset to 7 and so inherits the rows stored under 7.
		if (GConsumerIDLast != -1) {
			consumer.setGConsumerID(GConsumerIDLast);
		} else {
			GConsumerIDLast = _consumer.getGConsumerID();
		}

		// reload messages
		JMSServer.log(4160, 2);
		// Replays everything the table holds for this subscription; the caller's lock keeps
		// sendMessage out while this runs.
		MaxHeap notDeliveredMessagesRestored = messageTable.getRemainingMessages(GConsumerIDLast);
		int tpMsgsTodal = notDeliveredMessagesRestored.size();

		for (int i = 0; i < tpMsgsTodal; i++) {
			JMSServer.log(4161, 2);
			MessageImpl msg = (MessageImpl) notDeliveredMessagesRestored.get(i);

			// 1. expired message
			if (MessageCheck.isNotExpiredMessage(msg)) {
				// 2. seletor check
				// this is also done in sendMessage.
				if (messageCheck.isSelectedMessage(msg)) {
					// 3. delivered
					if (messageTable.isDeliveredMessage(msg, consumer.getGConsumerID())) {
						if (consumer.deliver(msg, true)) {
							// already recorded as delivered; nothing more to do
						}
					} else {
						if (consumer.deliver(msg)) {
							messageTable.addNonAckedMessage(msg, consumer);
						}
					}
				}
			} else {
				// Expired messages are removed from storage and the table; non-selected ones are
				// skipped but left in the table.
				removeExpiredMessage(msg.getJMSMessageID());
			}
		}
	}

	public void addJMSConsumer(ManagerConnector _consumer) throws JMSException {
		// The write lock is used only when isConsumerChangeSynch is set; an interrupt while
		// acquiring restores the interrupt flag and throws UnsupportedOperationException, leaving
		// the consumer unchanged.
		if (isConsumerChangeSynch) {
			try {
				wr_.acquire();
				try {
					addJMSConsumer2(_consumer);
				} finally {
					wr_.release();
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				throw new UnsupportedOperationException();
			}
		} else {
			addJMSConsumer2(_consumer);
		}
	}

	private void sendMessage2(MessageImpl message) throws JMSException {
		// After close, incoming messages are dropped without any action.
		if (!isClosed) {
			JMSServer.log(4163, 2);
			if (consumer != null) {
				// When the consumer says the message's connection and client entry must not be
				// delivered to it, the message is acknowledged at once so it does not linger in
				// the table.
				if (consumer.NotDeliverLocalMessage(message.getConnectionID(), message.getClientEntryID())) {
					acknowledge(message.getJMSMessageID(), consumer);
					return;
				}
			}

			// fellow servers		
			if (message.deliverList != null) {
				// Stored before the selector test, so acknowledge2 can find the deliver list even
				// for messages that are not selected.
				synchronized (msgDeliverList) {
					msgDeliverList.put(message.getJMSMessageID(), message.deliverList);
				}
			}

			// 1st send
			if (messageCheck.isSelectedMessage(message)) {
				// With no consumer nothing is sent here; a later addJMSConsumer replays what the
				// table holds.
				if (consumer == null) {
					JMSServer.log(4164, 2);
				} else {
					JMSServer.log(4165, new String[] { String.valueOf(message.getConsumerID()) }, 2);

					if (consumer.deliver(message)) {
					}
				}
			} else {
				// Non-selected messages are acknowledged only when DurableRestartOnSelectorChange
				// is set; with a null consumer that acknowledge does nothing.
				if (MessageDispatcher.DurableRestartOnSelectorChange) {
					acknowledge(message.getJMSMessageID(), consumer);
				}
				JMSServer.log(4166, 2);
			}
		}
	}

	public void sendMessage(MessageImpl message) throws JMSException {
		if (isConsumerChangeSynch) {
			// Read lock through the CollectionsWithLock helpers, so several sends may run together
			// but never alongside a consumer change.
			boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
			try {
				sendMessage2(message);
			} finally {
				CollectionsWithLock.afterRead(rd_, wasInterrupted);
			}
		} else {
			sendMessage2(message);
		}
	}

	/**
	 * The transaction context is ignored; the message takes the plain send path.
	 */
	public void sendMessage(MessageImpl message, txContext _txCxt) throws JMSException {
		sendMessage(message);
	}

	public boolean isDeliveredMessage(MessageImpl message, long GConsumerID) {
		return messageTable.isDeliveredMessage(message, GConsumerID);
	}

	public int getMessageNumber() {
		JMSServer.log(new StringBuffer().append("[DurableSubscriptionManager] getMessageNumber GConsumerIDLast:").append(GConsumerIDLast).toString());
		// Reports 0 instead of querying the table with -1.
		return GConsumerIDLast == -1 ? 0 : messageTable.getNumberOfMsgsForConsumer(GConsumerIDLast);
	}

	public void notifyDelivered(MessageImpl message, ManagerConnector consumer) throws JMSException {
		// Messages with a deliver list mark this consumer on that entry instead of entering the
		// non-acked table; both paths record delivery in topicManager.
		if (message.deliverList != null) {
			MessageDeliverEntry cEntry = (MessageDeliverEntry) message.deliverList;
			cEntry.setConsumerDelivered(consumer.getGConsumerID());
		} else {
			messageTable.addNonAckedMessage(message, consumer);
		}
		topicManager.setDelivered(message.getJMSMessageID(), consumer.getGConsumerID());
	}

	/**
	 * Records the message as delivered to this durable subscription so that it
	 * can be sent to the consumer once one is registered.
	 */
	public void notifyDelivered(String messageID) throws JMSException {
		// Only logged; the message is still recorded under -1.
		if (GConsumerIDLast == -1)
			JMSServer.log("[DurableSubscriptionManager] durable subscription information is not set properly. Probably, it was not sent from fellow servers");

		messageTable.addNonAckedMessage(messageID, GConsumerIDLast);
		topicManager.setDelivered(messageID, GConsumerIDLast);
	}

	public synchronized MessageImpl redeliver(String messageID) {
		// The ID is trimmed before lookup, so surrounding whitespace does not matter.
		return messageTable.getNonAckedMessage(messageID.trim());
	}

	public void recover(String messageID) {
		// Without a consumer there is nothing to recover, so only a log line is written.
		if (consumer == null) {
			JMSServer.log(new StringBuffer().append("[DurableSubscriptionManager] There is no receiver registered currently for ").append(" durabeName:").append(name).append(", clientID:").append(clientID).append("), so has nothing to do with global recover for the topic").toString());
			return;
		}
		if (!(consumer instanceof JMSSessionConnector)) {
			JMSServer.log(new StringBuffer().append("[DurableSubscriptionManager] Internal error in doing global recover. The registered consumer(").append(consumer.getClass().getName()).append(") for ").append(" durabeName:").append(name).append(", clientID:").append(clientID).append(")is not JMSSessionConnector").toString());
			// should not happen
		}
		try {
			// recover to all related connectors, sessions, consumers.
			((JMSSessionConnector) consumer).recover(messageID);
		} catch (JMSException ex) {
			// A JMSException from the session's recover is logged and not rethrown.
			JMSServer.log(new StringBuffer().append("[DurableSubscriptionManager] Problem in doing global recover for ").append(" durabeName:").append(name).append(", clientID:").append(clientID).append(") and messageID(").append(messageID).append(")").toString());
		}
	}

	/**
	 * Kept apart from the transactional acknowledge2, which takes a txCxt.
	 */
	public final void acknowledge2(String messageID, long CosumerIDLast) {
		// The lookup holds the map lock, but removeConsumer runs outside it; only when it returns
		// true are the map entry and the whole message in the table dropped.
		Object _deliverList;
		synchronized (msgDeliverList) {
			_deliverList = msgDeliverList.get(messageID);
		}
		if (_deliverList != null) {
			MessageDeliverEntry _msgDeliverList = (MessageDeliverEntry) _deliverList;
			if (_msgDeliverList.removeConsumer(CosumerIDLast)) {
				synchronized (msgDeliverList) {
					msgDeliverList.remove(messageID);
				}
				messageTable.removeMessage(messageID);
			}
		} else {
			// Without a deliver list, only this consumer ID's row for the message is removed.
			messageTable.remove(messageID, CosumerIDLast);
		}
	}

	public void acknowledge2(String messageID, long CosumerIDLast, txContext _txCxt) {

		// The transactional path skips msgDeliverList and goes straight to the table.
		messageTable.remove(messageID, CosumerIDLast, _txCxt);

	}

	/**
	 * Acknowledges the message for the last known GConsumerID.
	 */
    @Override
	public void acknowledge(String messageID) {
		// A -1 ID is logged but still used; storage is acknowledged only when JMSServer.isStorable
		// is true.
		if (GConsumerIDLast == -1) {
			JMSServer.log(new StringBuffer().append("[DurableSubscriptionManager] acknowledge with ").append(messageID).append(". Probably while doing global acknowledging, the durable subscription is not set in this JMSServer").toString());
		}

		acknowledge2(messageID, GConsumerIDLast);
		if (JMSServer.isStorable()) {
			topicManager.acknowledge(messageID, GConsumerIDLast);
		}
	}

	public void acknowledge(String messageID, ManagerConnector _consumer) {
		// With a null consumer, or one whose ID is -1, nothing is acknowledged.
		long _gConsumerID = 0;
		if (_consumer != null) {
			_gConsumerID = _consumer.getGConsumerID();
		}

		// nothing is done without a consumer or with an invalid GConsumerID
		if (_consumer != null && _gConsumerID != -1) {
			acknowledge2(messageID, _gConsumerID);

			try {
				// Any failure while building this log line is swallowed so the acknowledgement
				// still goes on to storage.
				JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[DurableSubscriptionManager] of ").append(GConsumerIDLast).append(", ").append(topicManager.getDestination().getName()).append(" acknowledges ").append(messageID).append(" from ").append(_consumer).append(", leaving non-acked messages of ").append(messageTable.getSize()).toString());
			} catch (Exception e) {
			}

			if (JMSServer.isStorable()) {
				topicManager.acknowledge(messageID, _consumer);
			}
		}
	}

	public void removeExpiredMessage(String messageID) {
		if (JMSServer.isStorable()) {
			// Storage is cleared before the in-memory table.
			topicManager.removeMessage(messageID);
		}

		messageTable.removeMessage(messageID);
	}

	public void removeJMSConsumer(ManagerConnector _consumer) {
		try {
			// Takes the write lock whether or not isConsumerChangeSynch is set.
			wr_.acquire();
			try {
				// Only the current instance is detached, so removing a consumer that was already
				// replaced leaves the new one in place.
				if (_consumer == consumer) {
					consumer = null;
				}

				JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[DurableSubscriptionManager] ").append(topicManager.getDestination().getName()).append(" removed consumer ").append(_consumer).toString());
			} finally {
				wr_.release();
			}

			JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[DurableSubscriptionManager] ").append(topicManager.getDestination().getName()).append(" removed consumer ").append(_consumer).toString());
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * close, un-subscribes. remove itself. and remove from the storage
	 */
	public void unsubscribe() throws JMSException {
		// Refused while a consumer is attached; otherwise it closes, deletes the persisted record
		// for GConsumerIDLast, detaches from the topic and unregisters the MBean, in that order.
		if (consumer != null) {
			throw new JMSException(ErrorMsgManager.getLocalizedString(4167));
		}

		super.close();
		JMSServer.deleteDurableConsumerPersistent(GConsumerIDLast);
		topicManager.removeDurableSubscription(this);

		unregisterMBean();
	}

	public ArrayList getJMSConsumers() {
		// Holds zero or one consumer.
		ArrayList result = new ArrayList();
		if (consumer != null) {
			result.add(consumer);
		}

		return result;
	}

	ManagerConnector getJMSConsumer() {
		return consumer;
	}

    @Override
	public void dumpStatus() {

		try {
			// The write lock makes the dump wait for in-flight sends and keeps the consumer fixed
			// while it prints.
			wr_.acquire();
			try {
				JMSServer.log(new StringBuffer().append("[DurableSubscriber] name:").append(name).append(", clientID:").append(clientID).append(", selectorString:").append(selectorString).toString());

				// message table
				JMSServer.log(new StringBuffer().append(" message size: ").append(GConsumerIDLast == -1 ? 0 : messageTable.getNumberOfMsgsForConsumer(GConsumerIDLast)).toString());
				JMSServer.log(new StringBuffer().append(" GConsumerID:").append(GConsumerIDLast).append(", consumer:").append(consumer).toString());

				if (consumer instanceof jeus.jms.server.jms.JMSTopicSubscriber) {
					jeus.jms.server.jms.JMSTopicSubscriber ts = (JMSTopicSubscriber) consumer;

					// A subscriber with no entry is printed as disconnected.
					JMSServer.log(new StringBuffer().append("0th JMSTopicSubscriber:").append(ts).append(", buffer size:").append(ts.getBufferSize()).append(ts.getEntry() == null ? " disconnected" : new StringBuffer().append(", isReconnected:").append(ts.getEntry().isReconnected()).toString()).append(ts.getEntry() == null ? "" : ts.getEntry().logTag).toString());
				}
			} finally {
				wr_.release();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * JMX for refresh
	 */
	public void refresh() {
		// Skipped until both the counter and the table exist.
		if (messageCount != null && messageTable != null)
			messageCount.setValue(messageTable.getSize());
	}

	/**
	 * jmx
	 */
	public JMSDestinationResource getJMSDestinationResource() {
		return topicManager == null ? null : topicManager.jmsDestinationResourceMBean;
	}

	public Vector getMessageInfo(String selector) {
		Vector infos = new Vector();

		// reload messages
		MaxHeap notDeliveredMessagesRestored = messageTable.getRemainingMessages(GConsumerIDLast);
		int tpMsgsTodal = notDeliveredMessagesRestored.size();
		for (int i = 0; i < tpMsgsTodal; i++) {
			JMSServer.log(4161, 2);
			MessageImpl msg = (MessageImpl) notDeliveredMessagesRestored.get(i);
			infos.add(MessageInfo.createMessageInfo(msg));
		}

		return infos;
	}
}
