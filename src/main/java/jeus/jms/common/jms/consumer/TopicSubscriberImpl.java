/*
 * Consumer bound to a topic that also carries an optional durable subscription name and a noLocal
 * flag. Four constructor forms set these values, and they are only stored and returned here;
 * getTopic and getNoLocal refuse once the consumer is closed.
 */
package jeus.jms.common.jms.consumer;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import jeus.jms.common.jms.destination.TopicImpl;
import jeus.util.ErrorMsgManager;

public class TopicSubscriberImpl 
	extends		MessageConsumerImpl 
	implements 	TopicSubscriber {

	TopicImpl		topic;
	String 			durableName;
	boolean 		noLocal;

	/**
	 * In the forms that do not take them, noLocal stays false and durableName stays null.
	 */
	public TopicSubscriberImpl(TopicImpl topic) throws JMSException { this.topic = topic; }

	public TopicSubscriberImpl(TopicImpl topic, String name) throws JMSException {
		this.topic = topic;
		this.durableName = name;
	}

	public TopicSubscriberImpl(TopicImpl topic, String selector, boolean noLocal) throws JMSException { 
	    super(selector);
		this.noLocal = noLocal;
		this.topic = topic; 
	}

	public TopicSubscriberImpl(TopicImpl topic, String selector, boolean noLocal, String name) throws JMSException { 
	    super(selector);
		this.topic = topic; 
		durableName = name; 
		this.noLocal = noLocal;
	}

	public Topic getTopic() throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(
                ErrorMsgManager.getLocalizedString(4211));
		return topic; 
	}

	public boolean getNoLocal() throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(
                ErrorMsgManager.getLocalizedString(4211));
		return noLocal; 
	}
		
	/**
	 * Unlike the other getters, this one does not check isClosed, so it still answers after close.
	 */
	public String getDurableName() throws JMSException 
	{ return durableName; }
}
