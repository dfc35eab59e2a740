package jeus.jms.client.event;

import javax.jms.JMSException;

import jeus.jms.common.event.ParamSet;

/**
 * Submits an event and waits for the reply event, whose parameters it returns.
 */
public interface EventRequestor {
	public ParamSet request(EventMessage message) throws JMSException;
}
