/*
 * Keeps a table from observer ID to pending RemoteCall so replies can be routed to their waiters,
 * and cancels calls singly, by ID set or all at once. All table access synchronizes on this
 * manager. Each cancel removes the entry before cancelling it, so a late reply for that ID no
 * longer finds a target.
 */
package jeus.jms.common.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

public class RemoteCallManager {

  private Map messageObserver;
  private BoundedInteger observerSeq;
  
  public RemoteCallManager() {
    this.messageObserver = new HashMap();
    this.observerSeq = BoundedInteger.getIncrementor();
  }
  
  public int getNextObserverID() {
    return observerSeq.getNextValue();
  }
  
  /**
   * Registering an ID that is already present replaces the previous call.
   */
  public synchronized void registerObserver(int observerID, RemoteCall call) {
    messageObserver.put(new Integer(observerID), call);
  }
  
  public synchronized RemoteCall removeObserver(int observerID) {
    return (RemoteCall)messageObserver.remove(new Integer(observerID));
  }
  
  public synchronized boolean isValidRequest(int observerID) {
    return messageObserver.containsKey(new Integer(observerID));
  }
  
  public synchronized void cancelObserver(int observerID) {
    cancelObserver(new Integer(observerID));
  }
  
  public synchronized void cancelObserver(Integer observerID) {
    RemoteCall call = (RemoteCall)messageObserver.remove(observerID);
    if (call != null) call.cancel();
  }
  
  /**
   * The elements must be Integer IDs, because they are cast before each lookup.
   */
  public synchronized void cancelObservers(Collection obsevers) {
    Iterator it = obsevers.iterator();
    while(it.hasNext()) {
      cancelObserver((Integer)it.next());
    }
  }  
  
  public synchronized void cancelObserverByException(Integer observerID, JMSException ex) {
    RemoteCall call = (RemoteCall)messageObserver.remove(observerID);
    if (call != null) call.cancelByException(ex);
  }
  
  public synchronized void cancelObserversByException(Collection obsevers, JMSException ex) {
    Iterator it = obsevers.iterator();
    while(it.hasNext()) {
      cancelObserverByException((Integer)it.next(), ex);
    }
  }  
  
  /**
   * Cancels every call and then empties the table.
   */
  public synchronized void cancelObservers() {
    Iterator it = messageObserver.values().iterator();
    while(it.hasNext()) {
      RemoteCall call = (RemoteCall)it.next();
      call.cancel();
    }
    messageObserver.clear();
  }  
  
  /**
   * Returns a copy of the table before clearing it. The entries are not cancelled.
   */
  public synchronized Map removeAll() {
    try {
      return getAll();
    } finally {
      messageObserver.clear();
    }
  }  
  
  public synchronized Map getAll() {
    return new HashMap(messageObserver);
  }
}
