/*
 * Consumer bound to a queue: adds the target queue, with or without a selector, to the shared
 * consumer behaviour, and returns it from getQueue unless closed.
 */
package jeus.jms.common.jms.consumer;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

import jeus.jms.common.jms.destination.QueueImpl;
import jeus.util.ErrorMsgManager;

public class QueueReceiverImpl 
	extends		MessageConsumerImpl 
	implements 	QueueReceiver {

	QueueImpl queue;

	/**
	 * Without a selector, the no-argument superclass constructor leaves messageSelector null.
	 */
	public QueueReceiverImpl(QueueImpl queue) throws JMSException
	{ this.queue = queue; }

	public QueueReceiverImpl(QueueImpl queue, String selector) throws JMSException
	{super(selector); this.queue = queue; }

	public Queue getQueue() throws JMSException {
		if (isClosed == true) throw new javax.jms.IllegalStateException(
                ErrorMsgManager.getLocalizedString(4211));
		return queue; 
	}
}
