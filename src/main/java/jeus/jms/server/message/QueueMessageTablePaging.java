/*
 * Extends the queue table so that unacknowledged messages can be paged out of memory by a
 * SimpleMessagePageBroker. When the broker takes a message, the map keeps its ID with a null
 * value. Readers treat a null value as a cue to load the message from the persistent store.
 * Removal clears both the map and the broker, and deletes the stored copy of a persistent or paged
 * message.
 */
package jeus.jms.server.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.CollectionsWithLock;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSServer;
import jeus.util.Logger;

public class QueueMessageTablePaging extends QueueMessageTable {
  private SimpleMessagePageBroker broker;

  public QueueMessageTablePaging(String QueueName, int _maxBytesSize) {
    super(QueueName);
    // The broker is sized by _maxBytesSize; its put decides which messages are kept only by ID.
    broker = new SimpleMessagePageBroker(_maxBytesSize, true);
  }

  public void addNonAckedMessage(MessageImpl message) throws JMSException {
    try {
      // The broker and the map are updated under one write-lock hold so they stay in step; a
      // message the broker takes is recorded with a null value, which still counts in
      // getNonAckedNumber and getSize.
      wr_.acquire();
      try {
        if (broker.put(message)) {
          JMSServer.log("[QueueMessageTablePaging] Message(" + message.getJMSMessageID() + ") is released from JMSServer");
          nonAckedMessage_.put(message.getJMSMessageID(), null);
        } else {
          nonAckedMessage_.put(message.getJMSMessageID(), message);
        }
      } finally {
        wr_.release();
      }
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
      throw new UnsupportedOperationException();
    }
  }

  public void addNonAckedMessage(ArrayList messages) throws JMSException {
    int _size = messages.size();
    try {
      wr_.acquire();
      try {
        for (int i = 0; i < _size; i++) {
          MessageImpl _msg = (MessageImpl) messages.get(i);
          if (broker.put(_msg)) {
            JMSServer.log("[QueueMessageTablePaging] Message(" + _msg.getJMSMessageID() + ") is released from JMSServer");
            nonAckedMessage_.put(_msg.getJMSMessageID(), null);
          } else {
            nonAckedMessage_.put(_msg.getJMSMessageID(), _msg);
          }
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
    MessageImpl _msg = (MessageImpl) nonAckedMessage.get(messageID.trim());
    if (_msg != null) {
      return _msg;
    }
    // A null value means the message was paged out or is not in the map; either way the trimmed ID
    // is looked up in the persistent store.
    JMSServer.log("[QueueMessageTablePaging] Message(" + messageID + ") is restored to JMSServer");
    return persistentMsgTable.getMessage(messageID.trim());
  }

  public MaxHeap getNonAckedMessages() {
    ArrayList pagedMsgIDs = null;
    MaxHeap msgHeap = null;
    boolean wasInterrupted = CollectionsWithLock.beforeRead(rd_);
    try {

      Collection collection = nonAckedMessage_.values();
      Iterator messageIter = collection.iterator();
      msgHeap = new MaxHeap(nonAckedMessage_.size());
      int count = 0;

      // Null values are skipped here; paged messages are added from the broker's ID list instead.
      while (messageIter.hasNext()) {
        MessageImpl _msg = (MessageImpl) messageIter.next();
        if (_msg != null) {
          msgHeap.add(_msg);
        }
      }
      pagedMsgIDs = broker.getPagedMessageIDList();
    } finally {
      CollectionsWithLock.afterRead(rd_, wasInterrupted);
    }
    // Paged messages are read from the store after the read lock is released, so store access does
    // not hold off writers.
    if (pagedMsgIDs != null) {
      int totalSize = pagedMsgIDs.size();

      for (int i = 0; i < totalSize; i++) {
        JMSServer.log("[QueueMessageTablePaging] Message(" + (String) pagedMsgIDs.get(i) + ") is restored to JMSServer");
        msgHeap.add(persistentMsgTable.getMessage((String) pagedMsgIDs.get(i)));
      }
    }
    return msgHeap;
  }

  /**
   * Removes the message from the map and clears the broker, leaving the stored copy to the caller.
   * A paged-out message, which the caller cannot see, is removed in full here.
   */
  void removeMessage2(String messageID) throws JMSException {
    if (nonAckedMessage.get(messageID) == null) {
      removeMessage(messageID);
      return;
    }
    nonAckedMessage.remove(messageID);
    broker.remove(messageID);
  }

  public void removeMessage(String messageID) throws JMSException {
    MessageImpl _msg = null;
    Object _obj = nonAckedMessage.remove(messageID);
    if (_obj != null) {
      _msg = (MessageImpl) _obj;
    }
    boolean isPaged = false;
    // broker.remove reports whether the ID was paged out, which decides the fallback store
    // deletion below.
    isPaged = broker.remove(messageID);
    Logger.directLog("[QueueMessageTablePage] removeMessage messageID: " + messageID + ", isPaged:" + isPaged);
    // The else binds to the inner if, so both store deletions happen only when a data source is
    // set: an in-memory persistent message is deleted directly, and a paged one inside a try whose
    // failure is only logged.
    if (JMSServer.getDataSource() != null)
    if (_msg != null && _msg.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) {
      persistentMsgTable.removeMessage(messageID);
    }
    else if (isPaged) {
      try {
        persistentMsgTable.removeMessage(messageID);
      } catch (Exception ex) {
        JMSServer.log("[QueueMessageTablePaging] Could not find message(" + messageID + ") while removing it");
      }
    }
  }
}
