/*
 * Blocks a caller until the reply for one remote request arrives, fails, is cancelled or times
 * out, and is keyed by its observer ID. The waiting thread calls waitReply or waitResult while
 * holding this object's monitor. Delivery threads call messageReady, messageArrived, messageFailed
 * or cancel, and each of these stores its outcome and calls notifyAll. The canceled flag marks the
 * call finished, so once it is set, later arrivals or failures no longer overwrite the stored
 * packet or exception.
 */
package jeus.jms.common.util;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;

public class CallDescriptor implements RemoteCall {

  private boolean canceled = false;
  private int observerID;
  private JMSException ex;
  private MessageContainer packet;
  
  public CallDescriptor() {
  
  }
  
  public CallDescriptor(int observerID) {
    this.observerID = observerID;
  }
  
  public int getObserverID() {
    return this.observerID;
  }
  
  /**
   * A negative timeout is replaced by a 2000 ms wait. If the thread is interrupted, the interrupt
   * flag is restored and whatever packet is held is returned, which may be null.
   */
  public synchronized MessageContainer waitReply(long timeout) {
    Timer timer = new Timer(timeout);
    try {
      timer.start(timeout < 0L ? 2000L : timeout);
      // The loop re-checks the state after every wakeup, so a spurious or unrelated notify does
      // not end the wait early.
      while(!canceled && !isArrived() && timer.remaining() > 0) {
        wait(timer.remaining());
        timer.elapsed();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return packet;
  }
  
  /**
   * A stored exception is thrown even when a packet is also present.
   */
  public synchronized MessageContainer waitResult(long timeout) throws JMSException {
    MessageContainer result = waitReply(timeout);
    if (ex != null) throw ex;
    return result;
  }

  /**
   * Stores the packet and wakes the waiters without marking the call finished, so a later
   * messageArrived can still replace it.
   */
  public synchronized boolean messageReady(MessageContainer packet) {
    this.packet = packet;
    notifyAll();
    return false;
  }

  /**
   * Returns true only for the first completion. After a cancel or an earlier completion, the
   * packet is kept unchanged and false is returned.
   */
  public synchronized boolean messageArrived(MessageContainer packet) {
    try {
      return !canceled;
    } finally {
      this.packet = canceled ? this.packet : packet;
      this.canceled = true;
      notifyAll();
    }
  }

  /**
   * Returns true when the call was already finished. In that case the earlier exception is kept.
   */
  public synchronized boolean messageFailed(MessageContainer packet, JMSException ex) {
    try {
      return canceled;
    } finally {
      this.ex = canceled ? this.ex : ex;
      this.canceled = true;
      notifyAll();
    }
  }

  public synchronized void cancelByException(JMSException ex) {
    this.ex = ex;
    cancel();
  }
  
  public synchronized void cancel() {
    canceled = true;
    notifyAll();
  }

  public boolean isArrived() {
    return packet != null;
  }

  public int hashcode() {
    return observerID;
  }

  /**
   * Hashing and equality use only observerID, so two descriptors with the same ID are
   * interchangeable as map keys.
   */
  public int hashCode() {
    return hashcode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof CallDescriptor))
      return false;
    CallDescriptor another = (CallDescriptor) obj;
    return this.observerID == another.observerID;
  }

  public String toString() {
    return new StringBuffer().append("SYNC:").append(observerID).append(isArrived() ? new StringBuffer().append(":").append(packet).toString() : ":--").toString();
  }
  
}
