/*
 * Declares one session object that serves as a queue session, a topic session, a client facility
 * and a message sender. It adds client acknowledgement, after-completion callbacks, consumer
 * tracking, start state and the session ID.
 */
package jeus.jms.client.facility.session;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.QueueSession;
import javax.jms.TopicSession;

import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.MessageSender;

public interface SessionFacility extends QueueSession, TopicSession, ClientFacility, MessageSender {
   void clientAcknowledge() throws JMSException;

   void registerAfterCompletion(Runnable callback);

   void addedConsumer(int consumerId, MessageConsumer consumer);

   void removedConsumer(int consumerId);   
   
   boolean isStarted();
   
   int getSessionID();
}
