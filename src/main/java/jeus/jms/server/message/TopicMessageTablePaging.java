/*
 * Keeps the topic's non-acknowledged messages in the inherited nonAckedMessage map, keyed by JMS
 * message ID, and lets a SimpleMessagePageBroker decide whether each new message stays in memory.
 * When broker.put returns true, the entry keeps only the ID and a null message. getNonAckedMessage
 * and getRemainingMessages then reload that body from persistentMsgTable. removeMessage drops the
 * entry and tells the broker. It deletes the stored copy only when the message is persistent or
 * was paged out. A second add for an ID already in the map only merges consumers.
 */
package jeus.jms.server.message;

import java.util.ArrayList;
import java.util.Iterator;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.common.util.MaxHeap;
import jeus.jms.server.JMSServer;
import jeus.jms.server.manager.TopicManager;
import jeus.util.Logger;

public class TopicMessageTablePaging extends TopicMessageTable {
  /**
   * Decides per message whether it is released from memory; its put result chooses between a
   * null-message entry and a full one.
   */
  private SimpleMessagePageBroker broker;

  public TopicMessageTablePaging(String topicName, int _maxBytesSize, TopicManager tm) {
    super(topicName, tm);
    // The broker is bounded by the byte size given to this table.
    broker = new SimpleMessagePageBroker(_maxBytesSize, true);
  }

  public void addNonDeliveredMessage(MessageImpl message, ArrayList consumers)
      throws JMSException {
    String messageID = message.getJMSMessageID();

    // For a duplicate ID the broker is not called again, so each message is offered to it once;
    // only the consumer list grows.
    boolean alreadyPut = nonAckedMessage.containsKey(messageID);
    if (alreadyPut) {
      ((MessageDeliverEntry) nonAckedMessage.get(messageID)).addConsumer(consumers);
    } else {
      // a paged-out message is kept only by its ID and reloaded from the persistent table
      if (broker.put(message)) {
        JMSServer.log("[TopicMessageTablePaging] Message(" + message.getJMSMessageID() + ") is released from JMSServer");
        nonAckedMessage.put(messageID, new MessageDeliverEntry(null, messageID, consumers));
      } else {
        nonAckedMessage.put(messageID, new MessageDeliverEntry(message, messageID, consumers));
      }
    }
  }

  public void addNonDeliveredMessage(MessageImpl message, long[] GConsumerIDs)
      throws JMSException {
    // A null or empty ID array records nothing, so a message with no target consumers is never
    // tracked here.
    if (GConsumerIDs == null || GConsumerIDs.length == 0) {
      return;
    }
    String messageID = message.getJMSMessageID();

    boolean alreadyPut = nonAckedMessage.containsKey(messageID);
    if (alreadyPut) {
      ((MessageDeliverEntry) nonAckedMessage.get(messageID)).addConsumer(GConsumerIDs);
    } else {
      String _messageID = message.getJMSMessageID();

      if (broker.put(message)) {
        JMSServer.log("[TopicMessageTablePaging] Message(" + _messageID + ") is released from JMSServer");
        nonAckedMessage.put(_messageID, new MessageDeliverEntry(null, _messageID, GConsumerIDs));
      } else {
        nonAckedMessage.put(_messageID, new MessageDeliverEntry(message, _messageID, GConsumerIDs));
      }
    }
  }
  
  public MessageImpl getNonAckedMessage(String messageID) {
    // Lookup trims the ID, but the add methods store it untrimmed, so stored IDs must have no
    // surrounding whitespace to be found.
    String trimedMessageID = messageID.trim();
    MessageDeliverEntry entry = (MessageDeliverEntry) nonAckedMessage.get(trimedMessageID);
    if (entry == null) {
      return null;
    }
    
    MessageImpl _msg = entry.getMessage();
    if (_msg != null) {
      return _msg;
    }

    JMSServer.log("[TopicMessageTablePaging] Message(" + messageID + ") is restored to JMSServer");
    // A null message means the entry was paged out. The reloaded body is not stored back in the
    // entry, so every call reads the persistent table again.
    _msg = persistentMsgTable.getMessage(trimedMessageID);
    return _msg;
  }

  public MaxHeap getRemainingMessages(long GConsumeID) {
    // The heap is sized to all entries, an upper bound on how many can match this consumer.
    MaxHeap msgHeap = new MaxHeap(nonAckedMessage.size());

    try {
      Iterator iter = nonAckedMessage.values().iterator();

      while (iter.hasNext()) {
        MessageDeliverEntry item = (MessageDeliverEntry) iter.next();
        if (!item.hasConsumer(GConsumeID))
          continue;
        else {
          MessageImpl _msg = item.getMessage();
          if (_msg != null) {
            msgHeap.add(item.getMessage());
            continue;
          } else {
            JMSServer.log("[TopicMessageTablePaging] Message(" + item.getMessageID() + ") is restored to JMSServer");
            msgHeap.add(persistentMsgTable.getMessage(item.getMessageID()));
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return msgHeap;
  }

  public void removeMessage(String messageID) {
    MessageDeliverEntry msgEntry = (MessageDeliverEntry) nonAckedMessage
        .remove(messageID);
    // The ID must be present in the map, since the removed entry is used without a null check.
    MessageImpl _msg = msgEntry.getMessage();
    
    boolean isPaged = false;
    try {
      // Reports whether the broker had paged this message out; if the call throws, the message is
      // treated as not paged.
      isPaged = broker.remove(messageID);
    } catch (JMSException ex) {
      ex.printStackTrace();
    }
    Logger.directLog("[TopicMessageTablePaging] removeMessage messageID: " + messageID + ", isPaged:" + isPaged);
    try {
      // The persistent table is touched only when a data source is configured.
      if (JMSServer.getDataSource() != null) {
        // An in-memory persistent message is always deleted from the table. A paged entry has a
        // null message and so falls to the else branch, where it is deleted too.
        if (_msg != null && _msg.getJMSDeliveryMode() == DeliveryMode.PERSISTENT) {
          persistentMsgTable.removeMessage(messageID);
        } else {
          if (isPaged) {
            // Failure to delete a paged copy is only logged, so removal still completes.
            try {
              persistentMsgTable.removeMessage(messageID);
            } catch (Exception ex) {
              JMSServer.log("[TopicMessageTablePaging] Could not find message(" + messageID
                  + ") while removing it");
            }
          }
        }
      }
    } catch (JMSException ex) {
      ex.printStackTrace();
    }
  }
}
