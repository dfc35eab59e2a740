/*
 * Queue-specific connection that creates sessions and server-session-pool consumers, all sharing
 * the thread pool given at construction. Each creation method rejects a closed connection with
 * IllegalStateException 4203. It then clears canSetClientID and registers the new object with the
 * inherited ConnectionImpl bookkeeping through addSession or addConnectionConsumer.
 */
package jeus.jms.common.jms.connection;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;

import jeus.jms.common.jms.consumer.ConnectionConsumerImpl;
import jeus.jms.common.jms.destination.QueueImpl;
import jeus.jms.common.jms.session.QueueSessionImpl;
import jeus.jms.common.jms.session.QueueSessionImplforPoolWrapper;
import jeus.jms.common.jms.session.QueueSessionImplforTx;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;

/**
 * This class implements javax.jms.QueueConnection interface.
 *
 * @see ConnectionImpl
 */
public class QueueConnectionImpl extends ConnectionImpl implements QueueConnection {

    /**
     * The pool comes from the factory and is handed to every session and consumer this connection
     * creates.
     */
    public QueueConnectionImpl(ThreadPool pool) throws JMSException {
        super(pool);
    }

    /**
     * The session class is chosen by the static SessionImpl.checkTxInvolvedOnRunning flag, read at
     * each call. Sessions made before and after a change of that flag can therefore be of
     * different classes.
     */
    public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        }
        // Any session or consumer creation clears this flag, which ConnectionImpl keeps.
        canSetClientID = false;
        QueueSession session;
        if (SessionImpl.checkTxInvolvedOnRunning) {
            session = new QueueSessionImplforTx(pool, transacted, acknowledgeMode);
        } else {
            session = new QueueSessionImpl(pool, transacted, acknowledgeMode);
        }
        addSession((SessionImpl) session);
        return session;
    }

    /**
     * Always builds the pool-wrapper variant, whatever checkTxInvolvedOnRunning holds; it is
     * registered like any other session.
     */
    public QueueSession createQueueSessionWrapper(boolean transacted, int acknowledgeMode) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        }
        canSetClientID = false;
        QueueSessionImpl session = new QueueSessionImplforPoolWrapper(pool, transacted, acknowledgeMode);
        addSession(session);
        return session;
    }

    /**
     * The queue is cast to QueueImpl, so only this implementation's queues are accepted; another
     * Queue type raises ClassCastException.
     */
    public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        }
        canSetClientID = false;
        ConnectionConsumerImpl consumer = new ConnectionConsumerImpl(sessionPool, pool);
        addConnectionConsumer((QueueImpl) queue, messageSelector, consumer);
        return consumer;
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createQueueSession(transacted, acknowledgeMode);
    }

    /**
     * Generic JMS entry point: it rejects null or non-Queue destinations with a JMSException, then
     * delegates to the queue overload.
     */
    public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        if (destination == null) {
            throw new JMSException("Target destination should not be null");
        } else if (!(destination instanceof Queue)) {
            throw new JMSException("Target destination should be of javax.jms.Queue for this javax.jms.QueueConnection");
        }
        return createConnectionConsumer((Queue) destination, messageSelector, sessionPool, maxMessages);
    }
}
