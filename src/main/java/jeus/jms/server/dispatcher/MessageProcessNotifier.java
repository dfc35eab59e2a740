/*
 * Callback through which a dispatched message reports that it has been processed.
 */
package jeus.jms.server.dispatcher;

import javax.jms.JMSException;

import jeus.jms.common.jms.message.MessageImpl;

public interface MessageProcessNotifier {
	public void notifyProcessMessage(MessageImpl message) throws JMSException;
}// end of MessageProcessNotifier interface
