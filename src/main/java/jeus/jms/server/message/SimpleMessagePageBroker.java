/*
 * Decides whether each message must be paged out of memory by keeping a running byte total of the
 * messages it admits, checked against a cap fixed at construction. put either admits a message and
 * adds its size to the total, or reports that it must be paged. When ID tracking is enabled, put
 * also records the ID of each paged message. remove gives back the bytes of an admitted message
 * and clears any paged record. getPagedMessageIDList snapshots the paged IDs. All of these methods
 * synchronize on the instance because they share currentBytes and both maps.
 */
package jeus.jms.server.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.server.JMSServer;

public class SimpleMessagePageBroker {

  private int maxBytesSize;
  private int currentBytes;
  private HashMap pagedMessageIDList;
  private HashMap inMemoryMessageIDList = new HashMap();

  /**
   * The paged-ID map exists only when isStoreMessageID is true; otherwise paged messages are
   * reported but not remembered.
   */
  SimpleMessagePageBroker(int _maxBytesSize, boolean isStoreMessageID) {
    maxBytesSize = _maxBytesSize;
    if (isStoreMessageID) {
      pagedMessageIDList = new HashMap();
    }
  }

  /**
   * If the message should be paged return value of true
   */
  synchronized boolean put(MessageImpl msg) {
    if (msg == null) {
      JMSServer.log("[JMS] SimpleMessagePageBroker problem in putting null message");
      return false;
    }
    int totalBytesMsg = msg.getByteSize();
    // A size of -1 means not paged, and the message is not counted toward currentBytes.
    if (totalBytesMsg == -1) {
      return false;
    }

    // The test is strict: with maxBytesSize 1000 and currentBytes 900, a 100-byte message gives
    // 1000, which is not below 1000, so it is paged.
    if ((totalBytesMsg + currentBytes) < maxBytesSize) {
      try {
        // If the ID lookup throws, the bytes are not counted and the message is still reported as
        // not paged.
        inMemoryMessageIDList.put(msg.getJMSMessageID(), new Integer(totalBytesMsg));
        currentBytes += totalBytesMsg;
      } catch (JMSException ex) {
        ex.printStackTrace();
      }
      return false;
    }
    if (pagedMessageIDList != null) {
      try {
        pagedMessageIDList.put(msg.getJMSMessageID(), new Integer(totalBytesMsg));
      } catch (JMSException ex) {
        ex.printStackTrace();
      }
    }
    return true;
  }

  synchronized boolean remove(String messageID) {
    boolean _success = false;
    // Only the bytes of a message held in memory were counted, so only those are given back.
    Object _held = inMemoryMessageIDList.remove(messageID);
    if (_held != null) {
      currentBytes -= ((Integer) _held).intValue();
    }
    // Without paged-ID tracking every removal counts as a success; with it, success means the ID
    // was on the paged list.
    if (pagedMessageIDList != null) {
      Object _obj = pagedMessageIDList.remove(messageID);
      if (_obj != null) {
        _success = true;
      }
    } else {
      _success = true;
    }
    if (!_success) {
      return false;
    }
    return _success;
  }

  synchronized ArrayList getPagedMessageIDList() {
    // Returns a new list of the keys, so callers can iterate without holding this broker's lock.
    ArrayList tpMessageIDs = new ArrayList(pagedMessageIDList.size());
    Object item;
    for (Iterator iter = pagedMessageIDList.keySet().iterator(); iter.hasNext();) {
      item = iter.next();
      tpMessageIDs.add(item);
    }
    return tpMessageIDs;
  }
}
