package jeus.jms.client.event;

import javax.jms.JMSException;
import javax.jms.Message;

import jeus.jms.common.event.ParamSet;

/**
 * An event to submit to its topic: parameters as message properties, and a body of named values.
 */
public interface EventMessage {
	public void initProperties(ParamSet properties) throws JMSException;

	public void initBody(ParamSet body) throws JMSException;

	public Message getMessage();

	public void setPropery(String key, Object value) throws JMSException;

	public void setBody(String key, Object body) throws JMSException;

	public void setEventTopic(EventTopic eventTopic);

	public void submit() throws JMSException;
}
