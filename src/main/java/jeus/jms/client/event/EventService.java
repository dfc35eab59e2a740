/*
 * Entry point of the event API: topics are made or looked up by name or by JMS topic, then event
 * messages are built on a topic and subscribers are attached to one. A requestor pairs a submitted
 * event with its reply, and close ends the service.
 */
package jeus.jms.client.event;

import javax.jms.JMSException;
import javax.jms.Topic;

import jeus.jms.common.event.ParamSet;

/**
 * Publish/subscribe of events over JMS topics: an event is a set of named parameters, sent as the
 * properties (and optionally the body) of a message.
 */
public interface EventService {
	public EventSubscriber createEventSubscriber(String name, EventActionListener listener, EventTopic eventTopic)
			throws JMSException;

	/**
	 * In JMS a durable subscription is identified by client ID and durable name together, and it
	 * keeps the events published while its subscriber is closed.
	 */
	public EventSubscriber createEventSubscriber(String name, EventActionListener listener, EventTopic eventTopic,
			boolean isDurable, String durableName, String clientId) throws JMSException;

	public EventMessage createEventMessage(ParamSet properties) throws JMSException;

	public EventMessage createEventMessage(EventTopic eventTopic, ParamSet properties) throws JMSException;

	public EventMessage createEventMessage(EventTopic eventTopic, ParamSet properties, ParamSet body)
			throws JMSException;

	public EventTopic createEventTopic(String topicName) throws JMSException;

	public EventTopic createEventTopic(String serverName, String topicName) throws JMSException;

	public EventTopic getEventTopic(String topicName) throws JMSException;

	public EventTopic getEventTopic(Topic topic) throws JMSException;

	public EventRequestor getRequestor(String topicName) throws JMSException;

	public void close() throws JMSException;
}
