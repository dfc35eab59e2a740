/*
 * A connection consumer on a topic tied to a durable subscription name. Its creation request
 * carries that name, and in RI-compatible mode closing also sends an unsubscribe for it after the
 * normal close.
 */
package jeus.jms.client.facility.consumer;

import javax.jms.ServerSessionPool;
import javax.jms.Topic;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.common.message.admin.CreateConsumerMessage;
import jeus.jms.common.message.admin.UnsubscribeMessage;

public class DurableConnectionConsumer extends JeusConnectionConsumer
{
  private String durableName;

  public DurableConnectionConsumer(JeusConnection connection,
     Topic destination, String durableName, String selector,
     ServerSessionPool sessionPool, int maxMessages)
  {
    super(connection, destination, selector, sessionPool, maxMessages);
    this.durableName = durableName;
  }

  CreateConsumerMessage getCreateConsumerMessage(boolean recover)
  {
    // Starts from the base request, which has the target, selector, recover and started flags,
    // then replaces only the operation ID and adds the durable name.
    CreateConsumerMessage message =
      super.getCreateConsumerMessage(recover);
    message.setOperationID((byte) 12);
    message.setDurableName(durableName);
    return message;
  }

  void sendCloseMessage()
  {
    super.sendCloseMessage();
    if(JMSServerEntry.RI_COMPATIBLE)
    {
      // in RI compatible mode, closing also unsubscribes the durable name
      UnsubscribeMessage message = new UnsubscribeMessage(durableName);
      message.setTargetID((byte) 7);
      // Sent as a notification after the synchronous close has been answered or timed out; no
      // reply is awaited.
      sendNotifyMessage(message);
    }
  }

  public String toString()
  {
    return super.toString() + "(" + durableName + ")";
  }
}
