package jeus.jms.common.util;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;

/**
 * Receives the packets addressed to it. A JMSException from handleMessage is handed back to the
 * same handler through handleException.
 */
public interface MessageHandler {
	public void handleMessage(MessageContainer packet) throws JMSException;

	public void handleException(MessageContainer packet, JMSException ex);
}
