package jeus.jms.client.facility.consumer;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Session;

/**
 * <code>JeusQueueReceiver</code> represents a
 * queue receiver facility.
 */
public class JeusQueueReceiver extends JeusMessageConsumer
                               implements QueueReceiver {
    private Queue queue;

    /**
     * Creates a receiver on the given queue.
     */
    public JeusQueueReceiver(Session session,
                             Queue queue,
                             String selector) {
        // A queue receiver always passes noLocal false.
        super(session, queue, selector, false);
        this.queue = queue;
    }

    public Queue getQueue() throws JMSException {
        checkClosed();
        return queue;
    }

    /**
     * Returns partial identity used by <code>JeusQueueReceiver</code>.
     * Identity will look like this:
     * <sid>.QMC<cid>.
     *
     *@return Partial identity.
     */
    String getPartialIdentity() {
        // Session "S1" with consumer ID 7 gives the name "S1.QMC7".
        return ".QMC";
    }
}
