package jeus.jms.server.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.admin.ServerMetaData3;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.CollectionsWithLock;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSServer;
import jeus.jms.server.jms.JMSTopicConnectionConsumer;
import jeus.jms.server.jms.JMSTopicSubscriber;
import jeus.jms.server.message.MessageCheck;
import jeus.jms.server.message.TopicMessageTable;
import jeus.jms.server.transaction.txContext;
import jeus.management.j2ee.jms.JMSDestinationResource;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

/**
 * Delivers topic messages to the non-durable subscribers. The consumer list is changed only under
 * the write lock and read under the read lock.
 */
public class NonDurableSubscriptionManager extends SubscriptionManager {
  /**
   * the list of the non-durable subscribers.
   */
  private List consumers;
  /**
   * the message store dedicated to the non-durable subscribers.
   */
  private TopicMessageTable messageTable;
  /**
   * the topic manager to own this non-durable consumer manager.
   */
  private TopicManager topicManager;

  /**
   * Writer preference lets add and remove wait behind fewer readers under steady sendMessage
   * traffic.
   */
  private ReadWriteLock consumersLock = new WriterPreferenceReadWriteLock();
  private Sync rd_ = consumersLock.readLock();
  private Sync wr_ = consumersLock.writeLock();

  /**
   * constructor.
   */
  public NonDurableSubscriptionManager() {
    consumers = new ArrayList();
  }

  /**
   * stores itself into the server MetaData3 to be restored in a later time.
   *
   * @param svrMeta3 the server metadata.
   */
  public void setToMetaData3(ServerMetaData3 svrMeta3) {
    // The flag returned by beforeRead must be handed to afterRead in a finally block, as every
    // reader here does.
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {
      int consumerSize = consumers.size();
      // Snapshot taken under the read lock, so the array length always equals the list size; no
      // subscribers gives a zero-length array.
      long[] nonDurableGConsumerIDs = new long[consumerSize];
      for (int i = 0; i < consumerSize; i++) {
        ManagerConnector subscriber = (ManagerConnector) consumers.get(i);
        nonDurableGConsumerIDs[i] = subscriber.getGConsumerID();
      }
      // Keyed by topic name, so a later call for the same topic replaces the earlier list.
      svrMeta3.nondurTopicnameToList.put(topicManager.getDestination().getName(), nonDurableGConsumerIDs);
      JMSServer.log(new StringBuffer().append("[JMS] NonDurMgr setToMetaData3 putting ... ").append(topicManager.getDestination().getName()).append(",nonDurableGConsumerIDs: ").append(Arrays.toString(nonDurableGConsumerIDs)).append(", consumerSize:").append(consumerSize).toString());
    }
    finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
  }

  /**
   * adds a JMS consumer into the non-durable subscriber list.
   *
   * @param consumer the consumer to join into the non-durable subscriber list.
   * @throws JMSException if consumer is invalid.
   */
  private void addJMSConsumer2(ManagerConnector consumer) throws JMSException {
    JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[NonDurableSubscriptionManager] ").append(topicManager.getDestination().getName()).append(" adds consumer ").append(consumer).toString());
    consumer.setDestination(topicManager.getDestination());
    // Runs while addJMSConsumer holds the write lock, so sendMessage cannot take its snapshot
    // until this replay ends and the consumer is in the list.
    MaxHeap notDeliveredMessages = messageTable.getRemainingMessages(consumer.getGConsumerID());
    for (int i = 0; i < notDeliveredMessages.size(); i++) {
      MessageImpl msg = (MessageImpl) notDeliveredMessages.get(i);
      if (MessageCheck.isNotExpiredMessage(msg)) {
        // Messages already delivered to this consumer ID go out flagged as duplicates and are not
        // recorded again.
        if (messageTable.isDeliveredMessage(msg, consumer.getGConsumerID())) {
          // Duplicated message!
          if (consumer.deliver(msg, true)) {
          }
        }
        else {
          // The new message! Store message
          if (consumer.deliver(msg)) {
            // store admin
            if (!JMSTopicSubscriber.nonDurable_notStore) messageTable.addNonAckedMessage(msg, consumer);
          }
        }
      }
      else {
        // Expired messages are dropped from the table, and from the store when enabled, instead of
        // being delivered.
        removeExpiredMessage(msg.getJMSMessageID());
      }
    }
    // Added only after the replay, so an exception from deliver leaves the consumer out of the
    // list.
    consumers.add(consumer);
  }

  /**
   * adds a JMS consumer into the non-durable subscriber list.
   *
   * @param consumer the consumer to join into the non-durable subscriber list.
   * @throws JMSException if consumer is invalid.
   */
  public void addJMSConsumer(ManagerConnector consumer) throws JMSException, SQLException {
    try {
      wr_.acquire();
      try {
        addJMSConsumer2(consumer);
      }
      finally {
        wr_.release();
      }
    }
    catch (InterruptedException ex) {
      // Keeps the interrupt status for callers; the consumer is not added.
      Thread.currentThread().interrupt();
      throw new UnsupportedOperationException();
    }
  }

  public boolean isDeliveredMessage(MessageImpl message, long GConsumerID) {
    return messageTable.isDeliveredMessage(message, GConsumerID);
  }

  public void setMessageTable(TopicMessageTable table) {
    messageTable = table;
  }

  public void setTopicManager(TopicManager manager) {
    topicManager = manager;
  }

  public void restoreMessages() {
    System.out.println("[JMS] DurableSubscriptionManager.resotreMessages() Should not be called!!");
  }

  /**
   * sends a message to the consumer(s) in the non-durable consumer list.<BR>
   *
   * @param message the message to send to the consumer(s) in the non-durable consumer list.
   * @throws javax.jms.JMSException if any JMS related or I/O exception occurs.
   */
  public void sendMessage(MessageImpl message) throws JMSException {
    if (!isClosed) {
      JMSServer.log(4170, 2);
      ManagerConnector[] copiedConsumers = null;
      boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
      try {
        // Copying under the read lock lets deliver run without the lock. A consumer removed after
        // the copy may still get this message.
        copiedConsumers = new ManagerConnector[consumers.size()];
        for (int i = 0; i < consumers.size(); i++) {
          ManagerConnector subscriber = (ManagerConnector) consumers.get(i);
          copiedConsumers[i] = subscriber;
        }
      }
      finally {
        CollectionsWithLock.afterRead(rd_, wasInterrupted);
      }
      if (copiedConsumers == null)
        return;
      for (int i = 0; i < copiedConsumers.length; i++) {
        ManagerConnector subscriber = copiedConsumers[i];
        JMSServer.log(4171, new String[] {subscriber.toString()}, 2);
        // Acknowledged at once so the skipped message is not left non-acked for this subscriber.
        if (subscriber.NotDeliverLocalMessage(message.getConnectionID(), message.getClientEntryID())) {
          // local duplicated message check.
          acknowledge(message.getJMSMessageID(), subscriber);
        }
        else {
          if (subscriber.deliver(message)) {
          }
        }
      }
    }
  }

  /**
   * sends a message to the consumer(s) in the non-durable consumer list.<BR>
   *
   * @param message the message to send to the consumer(s) in the non-durable consumer list.
   * @throws javax.jms.JMSException if any JMS related or I/O exception occurs.
   */
  public void sendMessage(MessageImpl message, txContext _txCxt) throws JMSException {
    // The transaction context is not used; this is the plain send.
    sendMessage(message);
  }

  /**
   * removes the JMS consumer in the non-durable consumer list.
   *
   * @param consumer the JMS consumer to remove in the non-durable consumer list.
   * @throws JMSException if any JMS related exception occurs.
   */
  public void removeJMSConsumer(ManagerConnector consumer) throws JMSException {
    try {
      // Any failure here is ignored so the consumer still leaves the list below.
      topicManager.removeJMSConsumer(consumer, true);
    }
    catch (Exception e) {
    }
    try {
      wr_.acquire();
      try {
        // Removing a consumer that is not in the list changes nothing.
        consumers.remove(consumer);
      }
      finally {
        wr_.release();
      }
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new UnsupportedOperationException();
    }
    JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[NonDurableSubscriptionManager] ").append(topicManager.getDestination().getName()).append(" removed consumer ").append(consumer).toString());
  }

  /**
   * add the message to the admin for it is not acknowledged yet by the consumer.
   *
   * @param message  the message delivered to the consumer.
   * @param consumer the consumer.
   */
  public void notifyDelivered(MessageImpl message, ManagerConnector consumer) throws JMSException {
    messageTable.addNonAckedMessage(message, consumer);
    // The store is updated only when StoreNondurableInfo is set; the in-memory record is always
    // made.
    if (TopicManager.StoreNondurableInfo)
      topicManager.setDeliveredNonDurable(message.getJMSMessageID(), consumer.getGConsumerID());
  }

  /**
   * redelivers the message of messageID.
   *
   * @param messageID the message ID to redeliver.
   * @return the message to redeliver.
   */
  public MessageImpl redeliver(String messageID) {
    // The ID is trimmed so padded IDs match the table keys.
    return messageTable.getNonAckedMessage(messageID.trim());
  }

  /**
   * called by the consumer to acknowledge the message of messageID.
   *
   * @param messageID the message ID.
   * @param consumer  the consumer who sent the acknowledgement.
   */
  public void acknowledge(String messageID, ManagerConnector consumer) {
    // In-memory removal always happens; the store is touched only if the flag is set and a data
    // source exists.
    messageTable.removeNonDurable(messageID, consumer);
    try {
      JMSServer.log(topicManager.getDestination(), new StringBuffer().append("[NonDurableSubscriptionManager] ").append(topicManager.getDestination().getName()).append(" acknowledges ").append(messageID).append(" from ").append(consumer).append(", leaving non-acked messages of ").append(messageTable.getSize()).toString());
    }
    catch (Exception e) {
    }
    // Note here that StoreNondurableInfo and isStorable() flags are used separately.
    if (TopicManager.StoreNondurableInfo && JMSServer.getDataSource() != null)
      topicManager.acknowledge(messageID, consumer);
  }

  /**
   * called by the consumer to acknowledge the message of messageID.
   *
   * @param messageID    the message ID.
   * @param GConsumerID  the id of the consumer who sent the acknowledgement.
   */
  public void acknowledge2(String messageID, long GConsumerID) {
    // Updates only the message table, never the topic manager's store.
    messageTable.removeNonDurable(messageID, GConsumerID);
  }

  /**
   * called by the consumer to acknowledge the message of messageID.
   *
   * @param messageID    the message ID.
   * @param GConsumerID  the id of the consumer who sent the acknowledgement.
   */
  public void acknowledge2(String messageID, long GConsumerID, txContext _txCxt) {
    messageTable.remove(messageID, GConsumerID, _txCxt);
  }

  /**
   * removes the expired messages.
   *
   * @param messageID the message to be removed.
   */
  public void removeExpiredMessage(String messageID) {
    // Uses isStorable() rather than the data source check in acknowledge; the two gates are
    // separate.
    if (TopicManager.StoreNondurableInfo && JMSServer.isStorable()) {
      topicManager.removeMessage(messageID);
    }
    messageTable.removeMessage(messageID);
  }

  /**
   * closes the manager. all the consumers in the list must be closed.
   *
   * @throws javax.jms.JMSException if any JMS related or I/O exception occurs.
   */
  public void close() throws JMSException {
    super.close();
    // Consumers are closed under the read lock, so add and remove wait until every consumer is
    // closed.
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {
      for (int i = 0; i < consumers.size(); i++) {
        ManagerConnector subscriber = (ManagerConnector) consumers.get(i);
        subscriber.closeManager();
      }
    }
    finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
  }

  /**
   * @return the open consumers, or an empty list if there are none.
   */
  public ArrayList getJMSConsumers() {
    Object[] objs = null;
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {
      // toArray gives a copy, so filtering below runs without the lock.
      objs = consumers.toArray();
    }
    finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
    // Callers always get a new list, never the internal one.
    if (objs == null || objs.length == 0)
      return new ArrayList();
    // Creates a new ArrayList to put all objs except for closed Consumers.
    ArrayList cons = new ArrayList(objs.length);
    ArrayList closedConsumers = new ArrayList();
    for (int i = 0; i < objs.length; i++) {
      Object _obj = objs[i];
      if (_obj == null) continue;
      boolean add = true;
      // put a check filter here for JMSTopicSubscribers.
      // And closes closed consumers.
      if (_obj instanceof JMSTopicSubscriber) {
        JMSTopicSubscriber ts = (JMSTopicSubscriber) _obj;
        if (ts.isClosed || ts.toBeClosed) {
          closedConsumers.add(ts);
          add = false;
        }
      }
      if (add) cons.add(objs[i]);
    }
    // Removal runs after the read lock is released, because removeJMSConsumer takes the write
    // lock.
    if (closedConsumers.size() > 0) {
      try {
        for (int i = 0; i < closedConsumers.size(); i++) {
          JMSTopicSubscriber subscriber = (JMSTopicSubscriber) closedConsumers.get(i);
          // A failure removing one subscriber does not stop the others.
          try {
            removeJMSConsumer(subscriber);
          }
          catch (Throwable e) {
          }
        }
      }
      catch (Throwable e) {
      }
    }
    return cons;
  }

  /**
   * @return the number of JMS consumers.
   */
  public int getJMSConsumersCount() {
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {
      return consumers == null ? 0 : consumers.size();
    }
    finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
  }

  /**
   * for debugging.
   */
  public void dumpStatus() {
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {
      JMSServer.log(new StringBuffer().append("[NonDurableSubscriber] total consumers:").append(consumers.size()).toString());
      for (int i = 0; i < consumers.size(); i++) {
        ManagerConnector subscriber = (ManagerConnector) consumers.get(i);
        if (subscriber instanceof JMSTopicSubscriber) {
          JMSTopicSubscriber ts = (JMSTopicSubscriber) subscriber;
          JMSServer.log(new StringBuffer().append("").append(i).append("th JMSTopicSubscriber:").append(ts).append(", buffer size:").append(ts.getBufferSize()).append(", isClosed:").append(ts.isClosed).append(ts.getEntry() == null ? ", disconnected" : new StringBuffer().append(", isReconnected:").append(ts.getEntry().isReconnected()).toString()).append(ts.getEntry() == null ? "" : ts.getEntry().logTag).toString());
        }
        else if (subscriber instanceof JMSTopicConnectionConsumer) {
          JMSServer.log(new StringBuffer().append("").append(i).append("th JMSTopicConnectionConsumer:").append(subscriber).toString());
        }
      }
    }
    finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
  }

  public JMSDestinationResource getJMSDestinationResource() {
    return (topicManager == null) ? null : topicManager.jmsDestinationResourceMBean;
  }

  public void refresh() {
    // No-op until both the counter and the message table are set.
    if (messageCount == null || messageTable == null) return;
    messageCount.setValue(messageTable.getSize());
  }
}
