/*
 * Delegates every QueueReceiver call to the wrapped receiver, enlisting the session in the
 * caller's transaction first on each synchronous receive so a consumed message belongs to that
 * transaction.
 */
package jeus.jms.wrapper;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

/**
 *
 * The wrapper of QueueReceiverWrapper.
 *
 */
public class QueueReceiverWrapper implements QueueReceiver 
{
	private QueueReceiver QReceiver;
    private JMSTransactionHandler handler;
	public QueueReceiverWrapper(QueueReceiver QReceiver, JMSTransactionHandler handler)
	{
		this.QReceiver = QReceiver;
        this.handler = handler;
	}

	public Queue getQueue()
		throws JMSException
	{
		return QReceiver.getQueue();
	}

	public String getMessageSelector()
		throws JMSException
	{
		return QReceiver.getMessageSelector();
	}

	public MessageListener getMessageListener()
		throws JMSException
	{
		return QReceiver.getMessageListener();
	}

	/**
	 * No enlistment here: listener delivery does not pass through this wrapper, so only receive,
	 * receive(timeout) and receiveNoWait enlist.
	 */
	public void setMessageListener(MessageListener listener)
		throws JMSException
	{
		QReceiver.setMessageListener(listener);
	}

	public Message receive()
		throws JMSException
	{
        // The handler enlists at most once until enforceEnd and does nothing when no transaction
        // is active, so calling it on every receive is cheap after the first.
        handler.enlistXAResource();
		return QReceiver.receive();
	}

	public Message receive(long timeout)
		throws JMSException
	{
        handler.enlistXAResource();
		return QReceiver.receive(timeout);
	}

	public Message receiveNoWait()
		throws JMSException
	{
        handler.enlistXAResource();
		return QReceiver.receiveNoWait();
	}

	public void close()
		throws JMSException
	{
		QReceiver.close();
	}
}
