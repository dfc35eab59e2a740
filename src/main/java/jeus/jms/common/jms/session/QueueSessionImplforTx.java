/*
 * Queue session calls built on SessionImplforTx instead of SessionImpl; the method bodies follow
 * QueueSessionImpl, with admin-message lookups and browsing, temporary-queue ownership checks, and
 * consumer and producer registration through the superclass.
 */
package jeus.jms.common.jms.session;

import jeus.jms.common.jms.destination.QueueImpl;

public class QueueSessionImplforTx extends SessionImplforTx implements javax.jms.QueueSession {

    /**
     * Thread-pool constructor, passed straight to SessionImplforTx.
     */
    public QueueSessionImplforTx(jeus.jms.common.util.ThreadPool pool, boolean transacted, int ack) {
        super(pool, transacted, ack);
    }

    /**
     * Listener-based constructor, with the listener handed to SessionImplforTx first.
     */
    public QueueSessionImplforTx(boolean transacted, int ack, javax.jms.MessageListener listener) {
        super(listener, transacted, ack);
    }

    public javax.jms.Queue createQueue(String queueName) throws javax.jms.JMSException {

        // Every public call here first rejects use after close with IllegalStateException.
        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        jeus.jms.common.admin.CheckDestinationMessage message = 
            new jeus.jms.common.admin.CheckDestinationMessage(queueName);
        // The reply says whether the queue exists and where it lives; its host address and port go
        // into the QueueImpl.
        message = (jeus.jms.common.admin.CheckDestinationMessage) sendAdminMessageWithObserver(message);

        if (message.isExists()) {
            return new QueueImpl(message.getHostAddress(), message.getPort(), queueName);
        }

        throw new javax.jms.JMSException(jeus.util.ErrorMsgManager.getLocalizedString(4280));
    }

    public javax.jms.QueueReceiver createReceiver(javax.jms.Queue queue) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        if (queue == null) {
            throw new javax.jms.InvalidDestinationException("Wrong destination");
        }
        
        // Rejects a TemporaryQueueImpl created by another session before the cast to QueueImpl
        // below.
        checkTemporaryQueue(queue);

        QueueImpl queueImpl = (QueueImpl) queue;
        jeus.jms.common.jms.consumer.QueueReceiverImpl receiver =
            new jeus.jms.common.jms.consumer.QueueReceiverImpl(queueImpl);
        // Registration goes through SessionImplforTx's addConsumer, with null as the selector.
        addConsumer(receiver, queueImpl, null);

        return receiver;
    }
    /**
     * Ownership is decided by equals between this session and the temporary queue's getSession;
     * any other Queue passes.
     */
    private void checkTemporaryQueue(javax.jms.Queue queue) throws javax.jms.JMSException {
        if (queue instanceof jeus.jms.common.jms.destination.TemporaryQueueImpl &&
            !equals(((jeus.jms.common.jms.destination.TemporaryQueueImpl) queue).getSession())) {
            throw new javax.jms.JMSException("Cannot create receiver for TemporaryQueue with different session");
        }
    }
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
        // The selector string goes to both the receiver and addConsumer without being validated
        // here.
        addConsumer(receiver, queueImpl, messageSelector);

        return receiver;
    }

    /**
     * The sender is built from the queue as given and registered with addProducer.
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

    public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue) throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        if (queue == null) {
            throw new javax.jms.InvalidDestinationException("Wrong destination");
        }

        // The browser works on the messages carried back in the BrowseQueueMessage reply, fetched
        // at this call.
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
        
        // An invalid selector is reported by the server as a flag on the reply and turned into
        // InvalidSelectorException here.
        if (message.getInvalidSelector()) {
            throw new javax.jms.InvalidSelectorException("Invalid Selector: " + messageSelector);
        }

        return new jeus.jms.common.jms.browser.QueueBrowserImpl(queue, message.getMessages());
    }

    /**
     * Only the closed check is added; creation is left to the superclass.
     */
    public javax.jms.TemporaryQueue createTemporaryQueue() throws javax.jms.JMSException {

        if (isClosed) {
            throw new javax.jms.IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(4281));
        }

        return super.createTemporaryQueue();
    }
}
