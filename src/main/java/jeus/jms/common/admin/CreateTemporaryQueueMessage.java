/*
 * Request for a temporary queue that carries no input. The created queue is attached with
 * setTemporaryQueue and reads null until then.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.TemporaryQueueImpl;

public class CreateTemporaryQueueMessage extends AdminMessage {

    private TemporaryQueueImpl queue;

    public CreateTemporaryQueueMessage() {
        switchID = CREATE_TEMPORARY_QUEUE;
    }

    public TemporaryQueueImpl getTemporaryQueue() {
        return queue;
    }


    public void setTemporaryQueue(TemporaryQueueImpl queue) {
        this.queue = queue;
    }


}
