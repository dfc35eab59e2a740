package jeus.jms.client.event;

import jeus.jms.common.event.ParamSet;

/**
 * Told of each event that reaches its subscriber: the event's parameters and its body.
 */
public interface EventActionListener {
	public void action(ParamSet properties, ParamSet body);
}
