/*
 * Callback contract for a pending remote request, through which replies, failures and
 * cancellations are delivered.
 */
package jeus.jms.common.util;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;

public interface RemoteCall {

  public boolean isArrived();
  
  public boolean messageFailed(MessageContainer packet, JMSException ex);
  
  public boolean messageArrived(MessageContainer packet);
  
  public void cancelByException(JMSException ex);
  
  public void cancel();
  
}
