/*
 * Queue producer bound at construction to one Queue, which may be null. Each Queue-based send
 * checks that the producer is open and a queue is present, and rejects a temporary queue whose
 * session is closed. It then passes the queue and either the producer's defaults or the given
 * values to the inherited sendMessage. The Destination overloads accept only Queue targets and
 * forward to the Queue overloads.
 */
package jeus.jms.common.jms.producer;

import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

import jeus.jms.common.jms.destination.TemporaryQueueImpl;
import jeus.util.ErrorMsgManager;

public class QueueSenderImpl extends MessageProducerImpl implements QueueSender {
    /**
     * Queue for the overloads without a queue argument; when it is null those overloads throw
     * InvalidDestinationException, so a queue has to be passed on each send.
     */
    private Queue queue;

    public QueueSenderImpl(Queue dest) {
        this.queue = dest;
    }


    public Queue getQueue()
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        return this.queue;
    }

    /**
     * Only TemporaryQueueImpl instances are checked: the send fails when the session that owns the
     * temporary queue is closed. Other queues pass unchecked.
     */
    private void checkTemporaryQueue(Queue queue) throws JMSException {
        if ((queue instanceof TemporaryQueueImpl) && ((TemporaryQueueImpl) queue).getSession().isClosed()) {
            throw new JMSException("QueueConnection is closed. So failed in sending to TemporaryQueue");
        }
    }


    public void send(Message message)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        if (this.queue == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryQueue(queue);
        // The defaults are read at call time, so a setPriority or setTimeToLive made earlier
        // applies to this send.
        sendMessage(this.queue, message, this.deliveryMode, this.priority, this.timeToLive);
    }


    public void send(Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }

        if (this.queue == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryQueue(queue);
        sendMessage(this.queue, message, deliveryMode, priority, timeToLive);
    }


    public void send(Queue queue, Message message)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        // A queue passed per call is used even when the producer has its own queue; the fixed
        // queue plays no part here.
        if (queue == null)
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));

        checkTemporaryQueue(queue);
        sendMessage(queue, message, this.deliveryMode, this.priority, this.timeToLive);
    }


    public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        if (this.isClosed) {
            throw new IllegalStateException(ErrorMsgManager.getLocalizedString(4250));
        }
        if (queue == null) {
            throw new InvalidDestinationException(ErrorMsgManager.getLocalizedString(4251));
        }

        checkTemporaryQueue(queue);
        sendMessage(queue, message, deliveryMode, priority, timeToLive);
    }


    public Destination getDestination()
            throws JMSException {
        return this.queue;
    }


    /**
     * Null and non-Queue targets are rejected with a plain JMSException, before the Queue overload
     * runs its closed and temporary-queue checks.
     */
    public void send(Destination destination, Message message)
            throws JMSException {
        if (destination == null) {
            throw new JMSException("Target destination should not be null");
        }

        if (!(destination instanceof Queue)) {
            throw new JMSException("Target destination should be of javax.jms.Queue for this javax.jms.QueueSender");
        }

        send((Queue) destination, message);
    }


    /**
     * Same checks as the two-argument form; the explicit mode, priority and time-to-live replace
     * the producer's defaults for this send only.
     */
    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
            throws JMSException {
        if (destination == null) {
            throw new JMSException("Target destination should not be null");
        }

        if (!(destination instanceof Queue)) {
            throw new JMSException("Target destination should be of javax.jms.Queue for this javax.jms.QueueSender");
        }

        send((Queue) destination, message, deliveryMode, priority, timeToLive);
    }
}
