/*
 * Attaches a listener to a JMS consumer on the event topic's topic and turns each delivered
 * message into two parameter sets. The constructor registers the instance as the consumer's
 * message listener, so delivery runs asynchronously from then on. Close stops delivery by closing
 * the consumer.
 */
package jeus.jms.client.event;

import java.util.Enumeration;
import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import jeus.jms.common.event.ParamSet;

/**
 * Consumes the messages of an event topic, durably if asked, and hands each to its listener as
 * the message's properties and, for a map message, its entries.
 */
public class JeusEventSubscriber implements EventSubscriber, MessageListener {
	private final String name;
	private final EventActionListener listener;
	private final MessageConsumer consumer;

	public JeusEventSubscriber(Session session, String name, EventActionListener listener, EventTopic eventTopic,
			boolean isDurable, String durableName) throws JMSException {
		this.name = name;
		this.listener = listener;
		// durableName is read only when isDurable is true; otherwise a plain, non-durable consumer
		// is created.
		consumer = isDurable ? session.createDurableSubscriber(eventTopic.getTopic(), durableName)
				: session.createConsumer(eventTopic.getTopic());
		consumer.setMessageListener(this);
	}

	public void onMessage(Message message) {
		try {
			HashMap properties = new HashMap();
			for (Enumeration e = message.getPropertyNames(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				properties.put(key, message.getObjectProperty(key));
			}
			// A message that is not a MapMessage, such as a text message, still reaches the
			// listener, with an empty body set.
			HashMap body = new HashMap();
			if (message instanceof MapMessage) {
				MapMessage map = (MapMessage) message;
				for (Enumeration e = map.getMapNames(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					body.put(key, map.getObject(key));
				}
			}
			listener.action(new ParamSet(properties), new ParamSet(body));
		} catch (JMSException e) {
			throw new RuntimeException("failed to read event for subscriber " + name, e);
		}
	}

	public String getName() {
		return name;
	}

	public void close() throws JMSException {
		consumer.close();
	}

	public String toString() {
		return "EventSubscriber[" + name + "]";
	}
}
