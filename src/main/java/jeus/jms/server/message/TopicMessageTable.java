/*
 * Tracks, for each message of one topic, which consumers still owe delivery or acknowledgment,
 * keyed by JMS message ID. It keeps a persistent store of messages in step with that tracking.
 * addNonDeliveredMessage creates or extends an entry, and addNonAckedMessage marks a consumer as
 * delivered. The remove methods drop a consumer from an entry, and when the entry's removeConsumer
 * reports true they delete the message from the map and usually from the store. Single-key
 * operations go through the locked wrapper nonAckedMessage, while whole-table scans take rd_ or
 * wr_ themselves and walk the raw map. setToMetaData3 and setFromMetaData3 copy the entries out
 * to, and back from, ServerMetaData3 under the topic name.
 */
package jeus.jms.server.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.CollectionsWithLock;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.ManagerConnector;
import jeus.jms.server.manager.TopicManager;
import jeus.jms.server.persistent.MessageStorable;
import jeus.jms.server.persistent.PersistentMessageFile;
import jeus.jms.server.persistent.PersistentMessageTable;
import jeus.jms.server.transaction.txContext;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

public class TopicMessageTable {

	/**
	 * Writer-preference lock guarding the raw map; rd_ and wr_ are its read and write sides and
	 * are shared with the wrapper built in the constructor.
	 */
	protected ReadWriteLock lockNonAcked = new WriterPreferenceReadWriteLock();
	protected Sync rd_ = lockNonAcked.readLock();
	protected Sync wr_ = lockNonAcked.writeLock();
	/**
	 * Locked view of __nonAckedMessage, so each single get, put or remove takes the lock by
	 * itself.
	 */
	Map nonAckedMessage;
	/**
	 * Raw map behind nonAckedMessage; code that iterates it holds rd_ or wr_ for the whole walk.
	 */
	private Map __nonAckedMessage;
	public MessageStorable persistentMsgTable;
	private int NonAckedConsumer = 0;
	private String topicName;
	/**
	 * Used by validateDeliverList to drop expired or dead messages, and by
	 * getDurableGConsumersToDeliver; may be null.
	 */
	TopicManager topicManager;

	public TopicMessageTable(String topicName, TopicManager tm) {
		__nonAckedMessage = new HashMap();
		nonAckedMessage = CollectionsWithLock.lockedMap(__nonAckedMessage, lockNonAcked);

		// A configured storage path selects the file-backed store; otherwise the table-backed
		// store is used.
		String storagePath = JMSServer.getStoragePath();
		if(storagePath != null) {
			this.persistentMsgTable = new PersistentMessageFile(topicName,
				storagePath);
		} else {
			this.persistentMsgTable = new PersistentMessageTable(topicName);
		}
		this.topicName = topicName;
		topicManager = tm;
	}

	/**
	 * Each entry is stored under its message's ID, so a later entry with the same ID replaces an
	 * earlier one; an entry whose ID cannot be read is logged and skipped.
	 */
	public void setFromMetaData3(ArrayList deliverList) {
		if (deliverList == null) {
			JMSServer.log("[JMS] TopicMessageTable invalid trial to set null deliverlist");
			return;
		}
		int messageCount = deliverList.size();
		for (int i = 0; i < messageCount; i++) {
			MessageDeliverEntry item = (MessageDeliverEntry) deliverList.get(i);
			try {
				nonAckedMessage.put(item.getMessage().getJMSMessageID(), item);
			} catch (JMSException ex) {
				ex.printStackTrace();
				JMSServer.log("[JMS] TopicMessageTable fail in setting meta data3 (Message) "
						+ item.getMessage());
			}
		}
	}

	public void setToMetaData3(ServerMetaData3 svrMeta3) {
		ArrayList deliverList = new ArrayList();
		try {
			// An interrupt while waiting restores the thread's interrupt flag and fails with
			// UnsupportedOperationException instead of copying a partial list.
			wr_.acquire();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
		try {
			Iterator iter = __nonAckedMessage.values().iterator();
			MessageDeliverEntry item;
			while (iter.hasNext()) {
				item = (MessageDeliverEntry) iter.next();
				deliverList.add(item);
			}
		} finally {
			wr_.release();
		}
		// The list is published after the lock is released, since it no longer shares structure
		// with the map.
		svrMeta3.topicNameToDelivery.put(topicName, deliverList);
	}

	public void addMessageToDB(MessageImpl message) throws JMSException {
		try {
			// Any failure in the store is printed and swallowed, so callers never see an exception
			// from this call.
			persistentMsgTable.addMessage(message);
		} catch (Exception ex) { ex.printStackTrace(); }

	}

	public void addMessageToDB(MessageImpl message, txContext _txCxt) throws JMSException {
		try {
			persistentMsgTable.addMessage(message, _txCxt);
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	public void addNonDeliveredMessage(MessageImpl message, ArrayList consumers)
			throws JMSException {
		// With no consumers there is nothing to track, so no entry is created.
		if ((consumers == null) || (consumers.size() == 0)) { return; }
		String messageID = message.getJMSMessageID();
		MessageDeliverEntry _entry = (MessageDeliverEntry) nonAckedMessage.get(messageID);
		if (_entry != null) {
			_entry.addConsumer(consumers);
		} else {
			_entry = new MessageDeliverEntry(message, messageID, consumers);
			// The message keeps a back-reference to its new entry in deliverList.
			message.deliverList = _entry;
			nonAckedMessage.put(messageID, _entry);
		}
	}

	public void addNonDeliveredMessage(MessageImpl message, long[] GConsumerIDs, boolean isSaved)
			throws JMSException {
		if ((GConsumerIDs == null) || (GConsumerIDs.length == 0)) { return; }
		String messageID = message.getJMSMessageID();
		// An existing entry only gains consumers; isSaved takes effect only when the entry is
		// first created.
		boolean alreadyPut = nonAckedMessage.containsKey(messageID);
		if (alreadyPut) {
			((MessageDeliverEntry) nonAckedMessage.get(messageID)).addConsumer(GConsumerIDs);
		} else {
			String _messageID = message.getJMSMessageID();
			MessageDeliverEntry _entry = new MessageDeliverEntry(message, _messageID, GConsumerIDs);
			if (isSaved) _entry.isSaved = true;
			message.deliverList = _entry;
			nonAckedMessage.put(_messageID, _entry);
		}
	}

	public void addNonDeliveredMessage(MessageImpl message, long[] GConsumerIDs)
			throws JMSException {
		addNonDeliveredMessage(message, GConsumerIDs, false);
	}

	public boolean isDeliveredMessage(MessageImpl message, long GConsumerID) {
		try {
			// A missing entry makes the call throw; that is caught, logged, and answered false,
			// treating the message as already acknowledged.
			return ((MessageDeliverEntry) nonAckedMessage.get(message.getJMSMessageID()))
					.isConsumerDelivered(GConsumerID);
		} catch (Exception ex) {
			JMSServer
					.log("[TopicMessageTable] Could not find delivery list information with messageID:"
							+ message
							+ ", GConsumerID:"
							+ GConsumerID
							+ ", concluding it was acknowledged already");
		}
		return false;
	}

	public void addNonAckedMessage(String messageID, long GConsumerID) {
		try {
			MessageDeliverEntry _msgEntry = (MessageDeliverEntry) nonAckedMessage.get(messageID);
			if (_msgEntry != null) {
				// Marks the message as delivered to this consumer; a missing entry is only logged,
				// and any other exception is silently ignored.
				_msgEntry.setConsumerDelivered(GConsumerID);
			} else {
				JMSServer.log("[TopicMessageTable] Message of " + messageID + " for consumer("
						+ GConsumerID + " is acknowledged already in " + topicName);
			}
		} catch (Exception ex) {
		}
	}

	public void addNonAckedMessage(MessageImpl message, ManagerConnector consumer)
			throws JMSException {
		addNonAckedMessage(message.getJMSMessageID(), consumer.getGConsumerID());
	}

	public void dumpStatus() {
		// The value from beforeRead is handed to afterRead so the read lock is released and the
		// thread's interrupt status is handled consistently.
		boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
		try {
			int i = 0;
			try {
				Iterator iter = __nonAckedMessage.values().iterator();
				MessageDeliverEntry item;
				while (iter.hasNext()) {
					item = (MessageDeliverEntry) iter.next();
					JMSServer.log((i++) + "th message delivery entry:"
							+ ((item == null) ? " null" : ""));
					if (item == null) continue;
					long _GCons[] = item.getGConsumerIDs();
					JMSServer.log("\tmessage id:" + item.getMessageID() + " -> "
							+ ((_GCons == null) ? " null GConsumers" : (_GCons.length + " GConsumers")));
					JMSServer.log("\t" + item.getMessage(), 3);
					if ((_GCons != null) && (_GCons.length > 0)) {
						for (int j = 0; j < _GCons.length; j++) {
							long gCon = _GCons[j];
							JMSServer.log("\t" + j + "th GConsumer:" + gCon);
						}
					}
					JMSServer.log("----");
				}
			} catch (Exception ex) {
				JMSServer.log("Got problem showing status", ex);
			}
		} finally {
			CollectionsWithLock.afterRead(rd_, wasInterrupted);
		}
	}

	public MaxHeap getRemainingMessages(long GConsumeID) {
		boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
		try {
			// The heap is sized to the total entry count, an upper bound on how many messages this
			// consumer can have.
			MaxHeap msgHeap = new MaxHeap(__nonAckedMessage.size());
			try {
				Iterator iter = __nonAckedMessage.values().iterator();
				MessageDeliverEntry item;
				while (iter.hasNext()) {
					item = (MessageDeliverEntry) iter.next();
					if (item.hasConsumer(GConsumeID)) msgHeap.add(item.getMessage());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return msgHeap;
		} finally {
			CollectionsWithLock.afterRead(rd_, wasInterrupted);
		}
	}

	public int getNumberOfMsgsForConsumer(long GConsumerID) {
		boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
		try {
			int howMany = 0;
			try {
				Iterator iter = __nonAckedMessage.values().iterator();
				MessageDeliverEntry item;
				while (iter.hasNext()) {
					item = (MessageDeliverEntry) iter.next();
					if (item.hasConsumer(GConsumerID)) howMany++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return howMany;
		} finally {
			CollectionsWithLock.afterRead(rd_, wasInterrupted);
		}
	}

	public MessageDeliverEntry getMessageDeliverEntry(String _msgID) {
		return (MessageDeliverEntry) __nonAckedMessage.get(_msgID);
	}

	public void RemoveMsgsForConsumer(long GConsumerID) {
		try {
			// Same interrupt handling as setToMetaData3: the flag is restored and
			// UnsupportedOperationException is thrown.
			wr_.acquire();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
		try {
			JMSServer.log("[TopicMessageTable] of " + topicName + " removes information of GConsumerID:" + GConsumerID, 3);
			ArrayList deleteMsgKeyList = new ArrayList();
			Iterator iter = __nonAckedMessage.values().iterator();
			MessageDeliverEntry item;
			while (iter.hasNext()) {
				item = (MessageDeliverEntry) iter.next();
				if (item.removeConsumer(GConsumerID)) {
					// The stored copy is deleted at once, but the map key is only collected;
					// removing from __nonAckedMessage while iterating its values would throw
					// ConcurrentModificationException.
					persistentMsgTable.removeMessage(item.getMessage().getJMSMessageID());
					deleteMsgKeyList.add(item.getMessage().getJMSMessageID());
				}
			}
			// Deferred removal of the collected keys, still under the write lock.
			for (int i = 0; i < deleteMsgKeyList.size(); i++) {
				__nonAckedMessage.remove(deleteMsgKeyList.get(i));
			}
		} catch (JMSException ex) {
			JMSServer.log("[TopicMessageTable] could not remove messages for consumer of " + GConsumerID, ex);
		} finally {
			wr_.release();
		}
	}

	public MessageImpl getNonAckedMessage(String messageID) {
		// IDs are trimmed before lookup, so " ID:1 " finds the entry stored under "ID:1".
		String trimedMessageID = messageID.trim();
		MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(trimedMessageID);
		if (entry == null) return null;
		return entry.getMessage();
	}

	public void replaceID(String[] oldMessageIDs, String[] messageIDs) {
		persistentMsgTable.replaceID(oldMessageIDs, messageIDs);
	}

	public void deletePersistentMessage(String messageID) {
		persistentMsgTable.removeMessage(messageID);
	}

	public ArrayList restoreMessages() {
		return persistentMsgTable.getMessages();
	}

	public void remove(String messageID, long GConsumerID) {
		MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(messageID.trim());
		if (entry == null) return;
		// The message is removed only when removeConsumer reports true; otherwise the entry stays
		// for the remaining consumers.
		if (entry.removeConsumer(GConsumerID)) {
			removeMessage(messageID.trim());
			JMSServer.log(4181, new String[] { messageID }, 2);
		}
	}

	public void remove(String messageID, long GConsumerID, txContext _txCxt) {
		MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(messageID.trim());
		if (entry == null) return;
		if (entry.removeConsumer(GConsumerID)) {
			// The removal is recorded in the transaction context, with the message, this table and
			// the consumer, before the message is deleted.
			_txCxt.addProgress(2, entry.getMessage(), this, GConsumerID);
			removeMessage(messageID.trim());
			JMSServer.log(4181, new String[] { messageID }, 2);
		}
	}

	public void remove(String messageID, ManagerConnector consumer) {
		MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(messageID.trim());
		if (entry == null) return;
		if (entry.removeConsumer(consumer)) {
			removeMessage(messageID.trim());
			JMSServer.log(4181, new String[] { messageID }, 2);
		}
	}

	public void removeMessage(String messageID) {
		MessageImpl _msg = null;
		try {
			try {
				// The outer try with finally lets the store cleanup run even when the inner block
				// returns or fails.
				MessageDeliverEntry _obj = (MessageDeliverEntry) nonAckedMessage.remove(messageID);
				if (_obj == null) {
					JMSServer.log("[TopicMessageTable] Message of " + messageID + " for "
							+ topicName + " already been concluded acknowledged");
					// This return still runs the finally block, where the null _msg leads to an
					// attempted removal from the store.
					return;
				}
				_msg = _obj.getMessage();
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		} finally {
			try {
				// remove the stored copy of a persistent message; if the message was unknown, try removing it anyway
				if (JMSServer.isStorable() && _msg != null
						&& _msg.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) {
					persistentMsgTable.removeMessage(messageID);
				}
				if (_msg == null) {
					try {
						persistentMsgTable.removeMessage(messageID);
					} catch (Throwable e) {
					}
				}
			} catch (Throwable ex1) {
				ex1.printStackTrace();
			}
		}

	}

	public void removeNonDurable(String messageID, ManagerConnector consumer) {
		MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(messageID.trim());
		// The attempt is logged before the entry lookup, so it appears even when no entry exists.
		JMSServer.log("[TopicMessageTable] removes message of " + messageID + " for consumer " + consumer, 3);
		if (entry == null) return;
		if (entry.removeConsumer(consumer)) {
			// The non-durable path uses removeMessageNonDurable, whose store cleanup depends on
			// different conditions than removeMessage.
			removeMessageNonDurable(messageID.trim());
			JMSServer.log(4181, new String[] { messageID }, 2);
		}
	}

	public void RemoveMsgsForConsumer(ManagerConnector consumer, boolean isNonDurable) {
		try {
			wr_.acquire();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
		try {
			ArrayList deleteMsgKeyList = new ArrayList();
			// A null consumer is allowed in the log text; the scan below passes it to
			// removeConsumer as given.
			JMSServer.log("[TopicMessageTable] of " + topicName
					+ " removes information of" + consumer + "(GConsumerID:"
					+ ((consumer == null) ? " null" : ("" + consumer.getGConsumerID()))
					+ ") with un-acked message size of " + __nonAckedMessage.size(), 3);

			Iterator iter = __nonAckedMessage.values().iterator();
			MessageDeliverEntry item;
			while (iter.hasNext()) {
				item = (MessageDeliverEntry) iter.next();
				// As in the GConsumerID variant, stored copies go at once and map keys are
				// collected for removal after the scan.
				if (item.removeConsumer(consumer)) {
					persistentMsgTable.removeMessage(item.getMessage().getJMSMessageID());
					deleteMsgKeyList.add(item.getMessage().getJMSMessageID());
				}
			}
			for (int i = 0; i < deleteMsgKeyList.size(); i++) {
				JMSServer.log("[TopicMessageTable] of " + topicName + " removes the message of"
						+ deleteMsgKeyList.get(i) + " with un-acked message size of " + __nonAckedMessage.size(), 3);
				__nonAckedMessage.remove(deleteMsgKeyList.get(i));
			}
		} catch (Exception ex) {
			JMSServer.log("[TopicMessageTable] could not remove messages for consumer of "
					+ ((consumer == null) ? "null id" : ("" + consumer.getGConsumerID())), ex);
		} finally {
			wr_.release();
		}
	}

	public void removeNonDurable(String messageID, long GConsumerID) {
		MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(messageID.trim());
		JMSServer.log("[TopicMessageTable] of " + topicName + " removes " + messageID + " for GConsumerID:" + GConsumerID, 3);
		if (entry == null) return;
		if (entry.removeConsumer(GConsumerID)) {
			removeMessageNonDurable(messageID.trim());
			JMSServer.log(4181, new String[] { messageID }, 2);
		}
	}

	private void removeMessageNonDurable(String messageID) {
		nonAckedMessage.remove(messageID);
		// The stored copy is deleted only when non-durable info is being stored and a data source
		// is configured; otherwise only the in-memory entry goes.
		if (TopicManager.StoreNondurableInfo && JMSServer.getDataSource() != null) {
			persistentMsgTable.removeMessage(messageID);
		}
	}

	public int getSize() {
		// Size and clear go through the locked wrapper, so each takes the lock once.
		return nonAckedMessage.size();
	}

	public void clearDeliverList() {
		nonAckedMessage.clear();
	}

	public void close() {
		String storagePath = JMSServer.getStoragePath();
		// Same test the constructor uses to pick the file-backed store, so only that case is
		// closed here.
		if(storagePath != null) {
			try {
				this.persistentMsgTable.close();
			} catch (Throwable e) {
				JMSServer.log("[TopicMessageTable] Problem in closing message file of " + topicName, e);
			}
		}
	}

	public static boolean have(long[] data, long element) {
		// -1 acts as a wildcard that matches any list, including null; otherwise null or empty
		// never matches. Example: have({5,7},7) is true, and have({5,7},9) is false.
		if (element == -1) return true;
		if ((data == null) || (data.length == 0)) return false;
		for (long l : data) {
			if (l == element) return true;
		}
		return false;
	}

	/**
	 * Drops delivery entries of consumers not in GConsumerIDs, and expired messages.
	 */
	public void validateDeliverList(long[] GConsumerIDs) {
		// Takes the write lock for the whole scan and cleanup, using the same interrupt handling
		// as the other bulk methods.
		try {
			wr_.acquire();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
		try {
			ArrayList deleteMsgKeyList = new ArrayList();
			Iterator iter = __nonAckedMessage.values().iterator();
			MessageDeliverEntry item;
			MessageImpl msg;
			while (iter.hasNext()) {
				item = (MessageDeliverEntry) iter.next();
				if (item == null) continue;
				// The ID array is read before any removal, so the loop walks a fixed list while
				// removeConsumer changes the entry. Example: live IDs {3,4} and an entry holding
				// {3,9} cause consumer 9 to be removed.
				long _GCons[] = item.getGConsumerIDs();
				if ((_GCons != null) && (_GCons.length > 0)) {
					for (int j = 0; j < _GCons.length; j++) {
						long gCon = _GCons[j];
						// With a null or empty GConsumerIDs, every consumer except -1 counts as
						// dead.
						if (!have(GConsumerIDs, gCon)) {
							JMSServer.log("[TopicMessageTable] of " + topicName
									+ " Dead delivery list found with id:"
									+ item.getMessageID()
									+ " -> "
									+ ((_GCons == null) ? " null GConsumers" : (_GCons.length + " GConsumers, at gCon of " + gCon)));
							if (item.removeConsumer(gCon)) {
								JMSServer.log("[TopicMessageTable] of " + topicName
										+ " Dead delivery list of " + item.getMessage().getJMSMessageID() + " for " + gCon + " is going to be deleted", 3);
								deleteMsgKeyList.add(item.getMessage().getJMSMessageID());
							}
						}
					}
				}
				msg = item.getMessage();
				// Expired messages are queued whatever their consumers, so one ID may be queued
				// twice; the second pass finds nothing left to remove.
				if (msg != null && !MessageCheck.isNotExpiredMessage(msg)) {
					deleteMsgKeyList.add(msg.getJMSMessageID());
				}
			}
			String _msgID;
			for (int i = 0; i < deleteMsgKeyList.size(); i++) {
				_msgID = (String) deleteMsgKeyList.get(i);
				// Each cleanup step has its own try, so a failure in the map, the store or the
				// topic manager does not stop the other steps or later IDs.
				try {
					__nonAckedMessage.remove(_msgID);
				} catch (Exception e) {}
				try {
					if(persistentMsgTable != null)
						persistentMsgTable.removeMessage(_msgID);
				} catch (Throwable t) {}
				try {
					if(JMSServer.isStorable())
						topicManager.removeMessage(_msgID);
				} catch (Throwable t) {}
			}
		} catch (Throwable ex) {
			JMSServer.log("[TopicMessageTable] of " + topicName + " Got problem showing status", ex);
		} finally {
			wr_.release();
		}
	}

	public long[] getDurableGConsumersToDeliver() {
		// With no topic manager there are no durable consumers to report, so an empty array is
		// returned rather than null.
		if (topicManager == null) return new long[0];
		return topicManager.getDurableGConsumersToDeliver();
	}

}
