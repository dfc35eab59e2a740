/*
 * Keeps the messages of one queue that have been handed out but not acknowledged, keyed by JMS
 * message ID, and forwards persistence to a message store. The map is reachable two ways:
 * nonAckedMessage wraps nonAckedMessage_ with the shared read-write lock, while bulk operations
 * take rd_ or wr_ themselves and use the raw map. Both remove overloads run removeMessage2 first
 * and then delete the stored copy only for persistent messages; the paging subclass overrides
 * removeMessage2.
 */
package jeus.jms.server.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.CollectionsWithLock;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSServer;
import jeus.jms.server.persistent.MessageStorable;
import jeus.jms.server.persistent.PersistentMessageFile;
import jeus.jms.server.persistent.PersistentMessageTable;
import jeus.jms.server.transaction.txContext;
import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

public class QueueMessageTable {
  /**
   * Writer-preference lock shared by the locked map view and by the methods that hold rd_ or wr_
   * around the raw map.
   */
  protected ReadWriteLock lock = new WriterPreferenceReadWriteLock();
  protected Sync             rd_   = lock.readLock();
  protected Sync             wr_   = lock.writeLock();

  Map nonAckedMessage;
  /**
   * Raw map behind nonAckedMessage; touch it only while holding rd_ or wr_.
   */
  Map nonAckedMessage_                       = new HashMap();
  MessageStorable persistentMsgTable;
  private String queueName;

  public QueueMessageTable(String QueueName) {
    nonAckedMessage = CollectionsWithLock.lockedMap(nonAckedMessage_, lock);
    String storagePath = JMSServer.getStoragePath();
    // With a storage path, messages go to a file-based store; otherwise they go to
    // PersistentMessageTable.
    if (storagePath != null) {
      persistentMsgTable = new PersistentMessageFile(QueueName, storagePath);
    } else {
      persistentMsgTable = new PersistentMessageTable(QueueName);
    }
    queueName = QueueName;
  }

  public void addMessageToDB(MessageImpl message) throws JMSException {
    persistentMsgTable.addMessage(message);
  }

  public void close() {
    String storagePath  = JMSServer.getStoragePath();
    // The store is closed only when a storage path is configured.
    if (storagePath != null) {
      try {
        persistentMsgTable.close();
      } catch (Exception e) {
        JMSServer.log("[QueueMessageTable] Problem in closing message table of " + queueName, e);
      }
    }
  }

  public void setMessageDelivered(MessageImpl message) throws JMSException {
    // The store is updated only when the status changes, so repeated calls write once.
    if (message.getStatus() != 1) {
      message.setStatus(1);
      persistentMsgTable.setDelivered(message.getJMSMessageID());
    }
  }

  public void addNonAckedMessage(MessageImpl message) throws JMSException {
    nonAckedMessage.put(message.getJMSMessageID(), message);
    JMSServer.log("[QueueMessageTable] message of " + message.getJMSMessageID() + " is added to " + queueName + " with total messages of " + nonAckedMessage.size());
  }

  public void addNonAckedMessage(ArrayList messages) throws JMSException {
    int _size = messages.size();
    try {
      // One write-lock hold covers the whole batch; an interrupt while waiting restores the
      // interrupt flag and throws UnsupportedOperationException.
      wr_.acquire();
      try {
        for (int i = 0; i < _size; i++) {
          MessageImpl _msg = (MessageImpl) messages.get(i);
          nonAckedMessage_.put(_msg.getJMSMessageID(), _msg);
        }
      } finally {
        wr_.release();
      }
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new UnsupportedOperationException();
    }
  }

  public MessageImpl getNonAckedMessage(String messageID) {
    return (MessageImpl) nonAckedMessage.get(messageID.trim());
  }

  public MessageImpl remove(String messageID) throws JMSException {
    // The message is looked up before removeMessage2 so that its delivery mode can still decide
    // whether the stored copy is deleted.
    MessageImpl message = (MessageImpl) nonAckedMessage.get(messageID);
    removeMessage2(messageID);
    JMSServer.log("[QueueMessageTable] removed " + messageID + " with remaining messages of size " + nonAckedMessage.size() + " for " + queueName);
    if (message != null) {
      if (message.getJMSDeliveryMode() == DeliveryMode.PERSISTENT && JMSServer.isStorable()) {
        persistentMsgTable.removeMessage(messageID);
      }
    }
    return message;
  }

  /**
   * when transacted session acknowledge, remove nonacked message
   */
  public MessageImpl remove(String messageID, txContext _txCxt) throws JMSException {
    MessageImpl message = (MessageImpl) nonAckedMessage.get(messageID);
    removeMessage2(messageID);
    // Progress is recorded with the transaction context first; the stored copy is then removed
    // under that same transaction, and only when a data source is set.
    _txCxt.addProgress(1, message, this);
    if (message != null) {
      if (message.getJMSDeliveryMode() == DeliveryMode.PERSISTENT && JMSServer.getDataSource() != null) {
        persistentMsgTable.removeMessage(messageID, _txCxt);
      }
    }
    return message;
  }

  void removeMessage2(String messageID) throws JMSException {
    nonAckedMessage.remove(messageID);
  }

  public void removeMessage(String messageID) throws JMSException {
    MessageImpl _msg = (MessageImpl) nonAckedMessage.remove(messageID);
    // Deletes the stored copy only when storage is enabled and the removed entry was a persistent
    // message.
    if (JMSServer.isStorable())
    if (_msg != null && _msg.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) {
      persistentMsgTable.removeMessage(messageID);
    }
  }

  public ArrayList restoreMessages() throws JMSException {
    return persistentMsgTable.getMessages();
  }

  public void replaceID(String[] oldMessageIDs, String[] messageIDs) {
    persistentMsgTable.replaceID(oldMessageIDs, messageIDs);
  }

  public int getNonAckedNumber() {
    return nonAckedMessage.size();
  }

  public MaxHeap getNonAckedMessages() {
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {

      Collection collection = nonAckedMessage_.values();
      Iterator messageIter = collection.iterator();
      // The heap is sized to the map's current entry count and filled under the read lock, so no
      // writer can change the map mid-scan.
      MaxHeap msgHeap = new MaxHeap(nonAckedMessage_.size());
      int count = 0;

      while (messageIter.hasNext())
        msgHeap.add((MessageImpl) messageIter.next());

      return msgHeap;

    } finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
  }

  public int getSize() {
    return nonAckedMessage.size();
  }

}
