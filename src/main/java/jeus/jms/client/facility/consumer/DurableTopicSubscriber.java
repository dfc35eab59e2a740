/*
 * A topic subscriber whose creation request names a durable subscription, by reusing the base
 * request and changing its operation ID.
 */
package jeus.jms.client.facility.consumer;

import javax.jms.Session;
import javax.jms.Topic;

import jeus.jms.common.message.admin.CreateConsumerMessage;

public class DurableTopicSubscriber extends JeusTopicSubscriber
{
  private String durableName;

  public DurableTopicSubscriber(Session session, Topic destination,
      String durableName, String selector, boolean noLocal)
  {
    super(session, destination, selector, noLocal);
    this.durableName = durableName;
  }

  CreateConsumerMessage getCreateConsumerMessage(boolean recover)
  {
    CreateConsumerMessage message =
      super.getCreateConsumerMessage(recover);

    message.setOperationID((byte) 12);
    message.setDurableName(durableName);
    return message;
  }

  public String getDurableName()
  {
    return durableName;
  }

  /**
   * A fixed suffix, the same for every durable subscriber whatever its durable name.
   */
  String getPartialIdentity()
  {
    return ".DTMC";
  }
}
