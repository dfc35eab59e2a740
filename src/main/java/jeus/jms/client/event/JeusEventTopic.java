package jeus.jms.client.event;

import javax.jms.Session;
import javax.jms.Topic;

/**
 * An event topic on a JMS topic of the event service's session.
 */
public class JeusEventTopic implements EventTopic {
	private final Session session;
	private final Topic topic;

	public JeusEventTopic(Session session, Topic topic) {
		this.session = session;
		this.topic = topic;
	}

	public Topic getTopic() {
		return topic;
	}

	public String toString() {
		return "EventTopic[" + topic + "]";
	}
}
