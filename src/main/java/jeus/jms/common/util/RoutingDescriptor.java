/*
 * A callback descriptor that restores the requester's original observer ID on each reply before
 * passing it on, so that a routed reply reaches the right observer.
 */
package jeus.jms.common.util;

import jeus.jms.common.message.MessageContainer;

public class RoutingDescriptor extends CallBackDescriptor {

  private final int originalID;
  
  public RoutingDescriptor(MessageHandler handler, int observerID, int originalID) {
    super(handler, observerID);
    this.originalID = originalID;
  }
  
  public boolean messageArrived(MessageContainer packet) {
    // The packet is changed in place before the parent class handles it.
    packet.setObserverID(originalID);
    return super.messageArrived(packet);
  }

}
