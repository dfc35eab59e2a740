/*
 * Delegates every QueueSender call to the wrapped sender. Each of the six send variants first asks
 * the shared JMSTransactionHandler to enlist the session, so the message is sent inside the
 * caller's transaction when one exists. Property setters, getters and close pass straight through
 * without enlisting.
 */
package jeus.jms.wrapper;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

/**
 *
 * The wrapper of QueueSenderWrapper.
 *
 */
public class QueueSenderWrapper implements QueueSender 
{
	private QueueSender Qsender;
    private JMSTransactionHandler handler;

	public QueueSenderWrapper(QueueSender Qsender, JMSTransactionHandler handler)
	{
		this.Qsender = Qsender;
        this.handler = handler;
	}

	public Queue getQueue()
		throws JMSException
	{
		return Qsender.getQueue();
	}

	public Destination getDestination()
		throws JMSException
	{
		return Qsender.getDestination();
	}

	public void send(Message message)
		throws JMSException
	{
        // Enlisting first means the session's XAResource has joined the transaction before the
        // send; if enlistment throws JMSException, the message is never handed to the sender.
        handler.enlistXAResource();
		Qsender.send(message);
	}

	public void send(
		Message message,
		int deliveryMode,
		int priority,
		long timeToLive)
		throws JMSException
	{
        handler.enlistXAResource();
		Qsender.send(message, deliveryMode, priority, timeToLive);
	}

	/**
	 * The Queue-argument overloads pick the destination per call; the enlistment rule is the same
	 * as for the fixed-queue sends.
	 */
	public void send(Queue queue, Message message)
		throws JMSException
	{
        handler.enlistXAResource();
		Qsender.send(queue, message);
	}

	public void send(
		Queue queue,
		Message message,
		int deliveryMode,
		int priority,
		long timeToLive)
		throws JMSException
	{
        handler.enlistXAResource();
		Qsender.send(queue, message, deliveryMode, priority, timeToLive);
	}

    // For JMS 1.1, This methods are implemented
    public void send(Destination queue, Message message)
        throws JMSException
	{
        // Destination arguments are forwarded without a cast to Queue, so the wrapped sender
        // decides which destination types it accepts.
        handler.enlistXAResource();
		Qsender.send(queue, message);
	}
    public void send(Destination queue, Message message, int deliveryMode,
                        int priority, long timeToLive)
        throws JMSException
	{
        handler.enlistXAResource();
		Qsender.send(queue, message, deliveryMode, priority, timeToLive);
	}

	/**
	 * From here on only producer defaults are set or read; none of them sends anything, so none
	 * enlists.
	 */
	public void setDisableMessageID(boolean value)
		throws JMSException
	{
		Qsender.setDisableMessageID(value);
	}

	public boolean getDisableMessageID()
		throws JMSException
	{
		return Qsender.getDisableMessageID();
	}

	public void setDisableMessageTimestamp(boolean value)
		throws JMSException
	{
		Qsender.setDisableMessageTimestamp(value);
	}

	public boolean getDisableMessageTimestamp()
		throws JMSException
	{
		return Qsender.getDisableMessageTimestamp();
	}

	public void setDeliveryMode(int deliveryMode)
		throws JMSException
	{
		Qsender.setDeliveryMode(deliveryMode);
	}

	public int getDeliveryMode()
		throws JMSException
	{
		return Qsender.getDeliveryMode();
	}

	public void setPriority(int defaultPriority)
		throws JMSException
	{
		Qsender.setPriority(defaultPriority);
	}

	public int getPriority()
		throws JMSException
	{
		return Qsender.getPriority();
	}

	public void setTimeToLive(long timeToLive)
		throws JMSException
	{
		Qsender.setTimeToLive(timeToLive);
	}

	public long getTimeToLive()
		throws JMSException
	{
		return Qsender.getTimeToLive();
	}

	/**
	 * Closes only the wrapped sender; the session and handler are left untouched.
	 */
	public void close()
		throws JMSException
	{
		Qsender.close();
	}
}
