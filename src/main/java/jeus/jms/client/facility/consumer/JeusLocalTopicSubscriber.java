/*
 * Topic-typed local consumer: casts the manager's destination to Topic, passes noLocal on for
 * filtering, and uses ".LTMC" in its name.
 */
package jeus.jms.client.facility.consumer;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import jeus.jms.client.facility.TemporaryDestinationManager;

public class JeusLocalTopicSubscriber extends JeusLocalMessageConsumer implements TopicSubscriber {
	
	/**
	 * A copy of the flag passed to the superclass, kept because the superclass field is private
	 * and getNoLocal needs it.
	 */
	private boolean noLocal;
	private Topic topic;

	public JeusLocalTopicSubscriber(Session session, TemporaryDestinationManager manager, String selector, boolean noLocal) {
		 super(session, manager, selector, noLocal);
		 this.topic = (Topic) manager.getDestination();
		 this.noLocal = noLocal;
	}

	public Topic getTopic() throws JMSException {
		checkClosed();
		return topic;
	}

	public boolean getNoLocal() throws JMSException {
		checkClosed();
		return noLocal;
	}

	String getPartialIdentity() {
		return ".LTMC";
	}

}
