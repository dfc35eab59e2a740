/*
 * Adds an acknowledgement queue of server messages to a serial executable, with synchronized
 * methods to append and to push items back to the front.
 */
package jeus.jms.common.util;

import java.util.LinkedList;

import jeus.jms.server.message.ServerMessage;

public abstract class ReliableExecutable extends SerialExecutable {
  
  private LinkedList ackQueue;
  
  public ReliableExecutable() {
    this.ackQueue = new LinkedList();
  }
  
  synchronized void enqueueAcknowledge(ServerMessage message) {
    ackQueue.add(message);
  }
  
  synchronized void recoverAcknowledge(ServerMessage message) {
    // The message is put at the head, so it is handled before newer acknowledgements.
    ackQueue.addFirst(message);
  }
  
  synchronized void recoverAcknowledges(LinkedList unacked) {
    // Inserts the whole list at the front and keeps its order.
    ackQueue.addAll(0, unacked);
  }
  
}
