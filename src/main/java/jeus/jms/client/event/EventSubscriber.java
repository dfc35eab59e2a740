package jeus.jms.client.event;

import javax.jms.JMSException;

/**
 * A subscription to the events of one topic.
 */
public interface EventSubscriber {
	public String getName();

	public void close() throws JMSException;
}
