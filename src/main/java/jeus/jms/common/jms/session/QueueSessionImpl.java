/*
 * Adds the queue-specific JMS session calls to SessionImpl: looking up queues, creating receivers,
 * senders, browsers and temporary queues, and mapping the generic Destination-based producer and
 * consumer calls onto them. Queue lookup and browsing send admin messages through
 * sendAdminMessageWithObserver and read the reply, while receivers and senders are registered with
 * the session through addConsumer and addProducer. Each queue-specific call throws
 * IllegalStateException while the session is closed.
 */
package jeus.jms.common.jms.session;

import jeus.jms.common.jms.destination.QueueImpl;

public class QueueSessionImpl extends SessionImpl implements javax.jms.QueueSession {

    /**
     * Thread-pool constructor; QueueSessionImplforPoolWrapper passes through this one.
     */
    public QueueSessionImpl(jeus.jms.common.util.ThreadPool pool, boolean transacted, int ack) {
        super(pool, transacted, ack);
    }

    /**
     * Builds the session around a given MessageListener instead of a thread pool.
     */
    public QueueSessionImpl(boolean transacted, int ack, javax.jms.MessageListener listener) {
        super(listener, transacted, ack);
    }

    public javax.jms.Queue createQueue(String queueName) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        // Asks the server whether the named queue exists; the reply carries the host address and
        // port the QueueImpl is bound to.
        jeus.jms.common.admin.CheckDestinationMessage message = 
            new jeus.jms.common.admin.CheckDestinationMessage(queueName);
        message = (jeus.jms.common.admin.CheckDestinationMessage) sendAdminMessageWithObserver(message);

        if (message.isExists()) {
            return new QueueImpl(message.getHostAddress(), message.getPort(), queueName);
        }

        // A queue the server reports as missing yields a JMSException rather than null.
        throw new javax.jms.JMSException(jeus.util.ErrorMsgManager.getLocalizedString(4280));
    }

    /**
     * Validates the queue, then registers a receiver with no selector through addConsumer, which
     * is passed null as the selector.
     */
    public javax.jms.QueueReceiver createReceiver(javax.jms.Queue queue) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        if (queue == null) {
            throw new javax.jms.InvalidDestinationException("Wrong destination");
        }
        
        checkTemporaryQueue(queue);

        // Any Queue not implemented as QueueImpl fails this cast with ClassCastException.
        QueueImpl queueImpl = (QueueImpl) queue;
        jeus.jms.common.jms.consumer.QueueReceiverImpl receiver =
            new jeus.jms.common.jms.consumer.QueueReceiverImpl(queueImpl);
        addConsumer(receiver, queueImpl, null);

        return receiver;
    }
    /**
     * A temporary queue may only be consumed by the session that created it, compared by equals
     * against the queue's getSession; ordinary queues pass unchecked.
     */
    private void checkTemporaryQueue(javax.jms.Queue queue) throws javax.jms.JMSException {
        if (queue instanceof jeus.jms.common.jms.destination.TemporaryQueueImpl &&
            !equals(((jeus.jms.common.jms.destination.TemporaryQueueImpl) queue).getSession())) {
            throw new javax.jms.JMSException("Cannot create receiver for TemporaryQueue with different session");
        }
    }
    /**
     * Same steps as the one-argument form, with the selector given both to the receiver and to
     * addConsumer.
     */
    public javax.jms.QueueReceiver createReceiver(javax.jms.Queue queue, String messageSelector) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        if (queue == null) {
            throw new javax.jms.InvalidDestinationException("Wrong destination");
        }
        
        checkTemporaryQueue(queue);

        QueueImpl queueImpl = (QueueImpl) queue;
        jeus.jms.common.jms.consumer.QueueReceiverImpl receiver =
            new jeus.jms.common.jms.consumer.QueueReceiverImpl(queueImpl, messageSelector);
        addConsumer(receiver, queueImpl, messageSelector);

        return receiver;
    }

    /**
     * The sender is built from the queue as given, and addProducer records it on this session.
     */
    public javax.jms.QueueSender createSender(javax.jms.Queue queue) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        jeus.jms.common.jms.producer.QueueSenderImpl sender = 
            new jeus.jms.common.jms.producer.QueueSenderImpl(queue);
        addProducer(sender);

        return sender;
    }

    /**
     * The browser gets the messages returned by a BrowseQueueMessage round trip made now, with no
     * selector.
     */
    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        if (queue == null) {
            throw new javax.jms.InvalidDestinationException("Wrong destination");
        }

        jeus.jms.common.admin.BrowseQueueMessage message = 
            new jeus.jms.common.admin.BrowseQueueMessage(queue, null);
        message = (jeus.jms.common.admin.BrowseQueueMessage) sendAdminMessageWithObserver(message);

        return new jeus.jms.common.jms.browser.QueueBrowserImpl(queue, message.getMessages());
    }

    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue, String messageSelector) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        if (queue == null) {
            throw new javax.jms.InvalidDestinationException("Wrong destination");
        }

        jeus.jms.common.admin.BrowseQueueMessage message = 
            new jeus.jms.common.admin.BrowseQueueMessage(queue, messageSelector);
        message = (jeus.jms.common.admin.BrowseQueueMessage) sendAdminMessageWithObserver(message);
        
        // The selector is checked by the server: an invalid one comes back as a flag on the reply
        // and is raised here as InvalidSelectorException.
        if (message.getInvalidSelector()) {
            throw new javax.jms.InvalidSelectorException("Invalid Selector: " + messageSelector);
        }

        return new jeus.jms.common.jms.browser.QueueBrowserImpl(queue, messageSelector, message.getMessages());
    }

    /**
     * Adds only the closed check before SessionImpl creates the temporary queue.
     */
    public javax.jms.TemporaryQueue createTemporaryQueue() throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        return super.createTemporaryQueue();
    }

    /**
     * Guards the generic Destination entry points: a null destination gives
     * InvalidDestinationException, a Topic or other non-Queue destination a plain JMSException.
     */
    private void chekcDestination(javax.jms.Destination destination) throws javax.jms.JMSException {

        if (destination == null) {
            throw new javax.jms.InvalidDestinationException("Target destination should not be null");
        }

        if (!(destination instanceof javax.jms.Queue)) {
            throw new javax.jms.JMSException("Target destination should be of javax.jms.Queue for this javax.jms.QueueConnection");
        }
    }

    public javax.jms.MessageProducer createProducer(javax.jms.Destination destination) throws javax.jms.JMSException {
        chekcDestination(destination);
        return createSender((javax.jms.Queue) destination);
    }

    public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination) throws javax.jms.JMSException {

        chekcDestination(destination);
        return createReceiver((javax.jms.Queue) destination);
    }

    public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector) throws javax.jms.JMSException {

        chekcDestination(destination);
        return createReceiver((javax.jms.Queue) destination, messageSelector);
    }

    /**
     * NoLocal is not passed on, so this behaves like the two-argument form.
     */
    public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector, boolean NoLocal) throws javax.jms.JMSException {

        chekcDestination(destination);
        return createReceiver((javax.jms.Queue) destination, messageSelector);
    }
}
