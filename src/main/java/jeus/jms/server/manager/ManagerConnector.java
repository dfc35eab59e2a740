package jeus.jms.server.manager;

import javax.jms.JMSException;
import javax.management.ObjectName;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.jms.message.MessageImpl;
import jeus.jms.server.JMSClientEntry;

/**
 * Consumer-side handle that a subscription manager keeps in its list, delivers messages to and
 * acknowledges for.
 */
public interface ManagerConnector {
  /**
   * Delivers a message to the consumer side who needs this message.
   */
  boolean deliver(MessageImpl message, boolean isDuplicated) throws JMSException;

  /**
   * Delivers a message to the consumer side who needs this message.
   */
  boolean deliver(MessageImpl message) throws JMSException;

  /**
   * closes the managed resource. (such that a durable subscriber,
   * a non-durable subscriber, `topicBrowser`,
   * a queue browser, or a queue reader.
   */
  void closeManager();


  /**
   * checks the synchronous nature of the message scheduling from the message scheduler to the consumer.
   */
  boolean isSynchronousReceive();

  JMSClientEntry getEntry();


  /**
   * True means the message from this connection and client entry must not reach this consumer;
   * sendMessage then acknowledges it instead of delivering it.
   */
  boolean NotDeliverLocalMessage(int connID, int clieID);

  /**
   * @return the global consumer ID of this Manager Connector
   */
  long getGConsumerID();

  /**
   * This ID keys the consumer's non-acked and delivered records in the message table.
   */
  void setGConsumerID(long gConsumerID);

  void setDestination(DestinationImpl destination);

  String getMBeanName();

  ObjectName getMBeanObjectName();

  SubscriptionManager getSubscriptionManager();

  boolean isSelectedMessage(MessageImpl message) throws JMSException;
}
