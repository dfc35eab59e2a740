/*
 * Serves a consumer's messages from a local work queue first and falls back to a synchronous
 * request to the server only when that queue is empty. When asynchronous delivery stops or the
 * executor shuts down, any messages still queued are sent back to the server in one event and the
 * queue is cleared. Subclasses supply how admin and event messages are built and sent.
 */
package jeus.jms.client.facility.consumer;

import java.util.LinkedList;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.client.facility.MessageEventProvider;
import jeus.jms.client.util.ClientSerialExecutable;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.util.CallDescriptor;

public abstract class ClientMessageQueue extends ClientSerialExecutable
   implements MessageEventProvider
{
  /**
   * The order matters: suspending first stops further queued work from running, the leftovers are
   * then returned, and finally any thread waiting on the queue is woken.
   */
  public void shutdownExecutor()
  {
    setSuspend(true);
    returnMessages();
    notifyShutdown();
  }

  public ClientMessage acquireMessage(long time) throws JMSException
  {
    ClientMessage target = dequeueWork();
    if(target != null)
      return target;

    // Reached only when nothing is queued locally; the reply is awaited for at most the same time.
    CallDescriptor call = sendSyncMessageRequest(time);
    try
    {
      return (ClientMessage)call.waitResult(time);
    }
    finally
    {
      // Runs whether the wait returned a message, timed out or threw, so no pending call is left
      // registered on the connection.
      cancelSyncRequest(call);
    }
  }

  void setAsyncDelivery(boolean start)
  {
    // On stop, queued messages go back to the server before the stop request is sent.
    if(!start)
      returnMessages();

    sendAsyncMessageRequest(start);
  }

  private void returnMessages()
  {
    LinkedList remain = getWorks();
    sendMessageEvent((byte) 48, remain);
    clearWorks();
  }

  private void sendAsyncMessageRequest(boolean start)
  {
    AdminMessage request = createAdminMessage((byte) 33);
    request.setBooleanFlag(start);
    sendNotifyMessage(request);
  }

  private CallDescriptor sendSyncMessageRequest(long time)
  {
    AdminMessage request = createAdminMessage((byte) 32);
    // A time of -1 is flagged separately as well as being sent as the long value.
    request.setBooleanFlag(time == -1L);
    request.setLongFlag(time);
    return sendSyncRequest(request);
  }

  private void notifyShutdown()
  {
    synchronized(works)
    {
      works.notifyAll();
    }
  }

  private void sendMessageEvent(byte opcode, List works)
  {
    // An empty list sends no event at all.
    if(!works.isEmpty())
    {
      MessageHandleEvent event = createMessageEvent(opcode, works);
      sendNotifyMessage(event);
    }
  }
}
