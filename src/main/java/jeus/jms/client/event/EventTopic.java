package jeus.jms.client.event;

import javax.jms.Topic;

/**
 * The topic events are submitted to and subscribed from.
 */
public interface EventTopic {
	public Topic getTopic();
}
