/*
 * Topic-specific connection that creates sessions, plain connection consumers and durable
 * connection consumers, all sharing the thread pool given at construction. Every creation method
 * first rejects a closed connection with IllegalStateException 4203 and then clears
 * canSetClientID. It registers the result through the inherited addSession or
 * addConnectionConsumer.
 */
package jeus.jms.common.jms.connection;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import jeus.jms.common.jms.consumer.ConnectionConsumerImpl;
import jeus.jms.common.jms.destination.TopicImpl;
import jeus.jms.common.jms.session.SessionImpl;
import jeus.jms.common.jms.session.TopicSessionImpl;
import jeus.jms.common.jms.session.TopicSessionImplforPoolWrapper;
import jeus.jms.common.jms.session.TopicSessionImplforTx;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;

/**
 * This class implements javax.jms.TopicConnection interface.
 *
 * @see ConnectionImpl
 */
public class TopicConnectionImpl extends ConnectionImpl implements TopicConnection {

    /**
     * The factory supplies the pool, and each session and consumer built here receives the same
     * one.
     */
    public TopicConnectionImpl(ThreadPool pool) throws JMSException {
        super(pool);
    }

    /**
     * SessionImpl.checkTxInvolvedOnRunning is read on each call to pick TopicSessionImplforTx or
     * TopicSessionImpl, so the class can differ between sessions of one connection.
     */
    public TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        }
        // Cleared on every session or consumer creation; ConnectionImpl holds this flag.
        canSetClientID = false;
        TopicSession session;
        if (SessionImpl.checkTxInvolvedOnRunning) {
            session = new TopicSessionImplforTx(pool, transacted, acknowledgeMode);
        } else {
            session = new TopicSessionImpl(pool, transacted, acknowledgeMode);
        }
        addSession((SessionImpl) session);
        return session;
    }

    /**
     * Always builds TopicSessionImplforPoolWrapper regardless of the tx flag, and registers it
     * like any other session.
     */
    public TopicSession createTopicSessionWrapper(boolean transacted, int acknowledgeMode) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        }
        canSetClientID = false;
        TopicSessionImpl session = new TopicSessionImplforPoolWrapper(pool, transacted, acknowledgeMode);
        addSession(session);
        return session;
    }

    /**
     * Unlike the queue connection, a null topic or session pool is rejected here with JMSException
     * 4206. The closed check comes first, so a closed connection reports 4203 even with null
     * arguments.
     */
    public ConnectionConsumer createConnectionConsumer(Topic topic, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        } else if ((topic == null) || (sessionPool == null)) {
            throw new JMSException(ErrorMsgManager.getLocalizedString(4206));
        }

        canSetClientID = false;
        ConnectionConsumerImpl consumer = new ConnectionConsumerImpl(sessionPool, pool);
        // The cast requires this implementation's TopicImpl; another Topic type raises
        // ClassCastException.
        addConnectionConsumer((TopicImpl) topic, messageSelector, consumer);
        return consumer;
    }

    /**
     * A null topic, session pool or subscription name is rejected with 4206; the subscription name
     * is passed to the four-argument addConnectionConsumer overload along with the selector.
     */
    public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName, String messageSelector,
                                                              ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        if (isClosed) {
            throw new javax.jms.IllegalStateException(ErrorMsgManager.getLocalizedString(4203));
        } else if ((topic == null) || (sessionPool == null) || (subscriptionName == null)) {
            throw new JMSException(ErrorMsgManager.getLocalizedString(4206));
        }

        canSetClientID = false;
        ConnectionConsumerImpl consumer = new ConnectionConsumerImpl(sessionPool, pool);
        addConnectionConsumer((TopicImpl) topic, messageSelector, subscriptionName, consumer);
        return consumer;
    }

    /**
     * Generic JMS session creation delegates to createTopicSession and so follows the same tx-flag
     * choice.
     */
    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createTopicSession(transacted, acknowledgeMode);
    }

    /**
     * Null or non-Topic destinations are rejected with a JMSException before delegating to the
     * topic overload, which then repeats its own null checks.
     */
    public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        if (destination == null) {
            throw new JMSException("Target destination should not be null");
        } else if (!(destination instanceof Topic)) {
            throw new JMSException("Target destination should be of javax.jms.Topic for this javax.jms.TopicConnection");
        }
        return createConnectionConsumer((Topic) destination, messageSelector, sessionPool, maxMessages);
    }
}
