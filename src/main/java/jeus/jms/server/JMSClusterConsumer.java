/*
 * Consumer that a cluster peer uses to receive routed messages through its JMSClusterEntry.
 * Incoming admin messages with two operation IDs first have their message IDs negatively
 * acknowledged through the subscription manager; every message then goes to the superclass
 * handler. Outgoing deliveries are stamped with a target ID and this consumer's ID and sent
 * through the entry as asynchronous requests. Dispatch starts in the constructor, and
 * closeConsumer removes the consumer from the entry's map after shutting it down.
 */
package jeus.jms.server;

import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.mbean.JMSConsumerResource;
import jeus.util.logging.JeusLevel;

/**
 * A JMSClusterConsumer class is used to manage the message consumers which want to receive the routed message.
 *
 */
public class JMSClusterConsumer extends JMSConsumer {
    /**
     * Owning entry, used for the consumer name, the MBean parent, sending and close notification.
     */
    private final JMSClusterEntry entry;

    public JMSClusterConsumer(SubscriptionManager sm, JMSClusterEntry entry, int consumerID) {
        super(sm, entry.getConnectionID(), consumerID);
        this.entry = entry;
        // For example, entry name "E" and consumerID 3 give "E.C3".
        consumerName = entry.getEntryName() + ".C" + consumerID;
        // start dispatching right away
        resumeDispatch();
    }

    public void handleMessage(MessageContainer packet) throws JMSException {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ---- [JMSClusterConsumer/handleMessage] " + packet);
        }

        // Assumes every packet is an AdminMessage; any other type fails here with
        // ClassCastException.
        AdminMessage message = (AdminMessage) packet;

        // Operation 51 carries one message ID and 67 carries several; each is nacked before the
        // superclass sees the message.
        switch (message.getOperationID()) {
        case 51:
            nacknowledge((SingleMessageHandleEvent) message);
            break;

        case 67:
            nacknowledge((MultipleMessageHandleEvent) message);
            break;
        default:
            break;
        }

        // Reached for every operation, so nacked messages are also passed on to the superclass.
        super.handleMessage(message);
    }

    /**
     * Shuts down first, then removes itself from the entry's consumer map so the entry stops
     * finding it by ID.
     */
    void closeConsumer() {
        shutdown();
        entry.consumerClosed(consumerID);
    }

    private void nacknowledge(SingleMessageHandleEvent event) {
        manager.nacknowledge(event.getMessageID());
    }

    /**
     * Each message ID in the event is nacked separately, in iteration order.
     */
    private void nacknowledge(MultipleMessageHandleEvent event) {
        Iterator it = event.getMessageIterator();
        while (it.hasNext()) {
            MessageID messageID = (MessageID) it.next();
            manager.nacknowledge(messageID);
        }
    }

    void handleAcknowlege(boolean transacted, MessageID messageID) {
        // the transacted flag is ignored
        acknowledge(messageID);
    }

    /**
     * A duplicate MBean name becomes ResourceAllocationException; stats are set only after
     * creation succeeds.
     */
    void registerMBean() throws JMSException {
        try {
            mbean = JMSConsumerResource.createMBean(consumerName, entry.getMBeanObject(), this);
        } catch (InstanceAlreadyExistsException e) {
            throw new ResourceAllocationException("exception occurred creating mbean for " + this);
        }

        stats = mbean.getInitialStats();
    }

    /**
     * Mutates the passed message in place before queuing it on the entry.
     */
    void sendData(MessageContainer message) {
        message.setTargetID((byte) 31);
        message.setConsumerID(consumerID);
        entry.sendAsyncRequest(this, message);
    }
}
