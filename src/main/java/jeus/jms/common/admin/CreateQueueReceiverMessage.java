/*
 * Queue receiver request with its destination and selector taken from the constructor. The new
 * consumer ID is set afterwards through setNewConsumerID and reads 0 until then.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.QueueImpl;

public class CreateQueueReceiverMessage extends ConsumerCreateAdminMessage {
    private int new_consumerID;
    /**
     * These fields are package-private and can be reached directly within this package.
     */
    QueueImpl queue;
    String selector;

    /**
     * Constructor
     *
     */
    public CreateQueueReceiverMessage(QueueImpl dest, String selector) {
        queue = dest;
        this.selector = selector;
        switchID = CREATE_QUEUE_RECEIVER;
    }

    public void setNewConsumerID(int id) {
        new_consumerID = id;
    }

    public int getNewConsumerID() {
        return new_consumerID;
    }

    public QueueImpl getDestination() {
        return queue;
    }


    public String getSelector() {
        return selector;
    }
}
