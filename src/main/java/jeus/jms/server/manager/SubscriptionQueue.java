/*
 * Dispatch queue for one subscription manager. It sends a new message either to a waiting sync
 * request or to queued execution. Dispatched messages stay in the acknowledge map until they are
 * acknowledged, recovered or returned, and outcomes are reported back to the manager. Execution is
 * allowed only while the manager is dispatchable. preExecution moves a message into the ack map,
 * and execute asks the manager to send it.
 */
package jeus.jms.server.manager;

import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageID;
import jeus.jms.common.message.UserMessage;
import jeus.jms.server.message.ServerMessage;
import jeus.util.LinkedHashMap;
import jeus.util.logging.JeusLevel;

class SubscriptionQueue extends DispatchMessageQueue {

    private final SubscriptionManager manager;

    SubscriptionQueue(SubscriptionManager manager) {
        super();
        this.manager = manager;
    }

    void dispatchMessage(ServerMessage msg, boolean recover) {
        // If a sync request is obtained for the message it runs at once; otherwise queued
        // execution is started.
        MessageRequest request = acquireSyncRequest(msg, recover);
        if (request != null) {
            request.execute(msg);
        } else {
            startExecution();
        }
    }

    ServerMessage acknowledge(MessageID messageId) {
        ServerMessage msg = removeAcknowledge(messageId);
        if (msg != null) {
            // Event 5 runs the manager's messageDelivered; a message not in the ack map raises
            // nothing and null is returned.
            manager.messageEvent(msg, (byte) 5);
        }
        return msg;
    }

    ServerMessage enqueueMessage(ServerMessage msg) {
        msg.setObserved(false);
        return super.enqueueMessage(msg);        
    }
    
    void cancelReissueTask(MessageID messageId) {
        ServerMessage msg = findAcknowledge(messageId);
        if (msg != null) {
            msg.cancelReissueTask();
        }
    }

    void recover(MessageID messageId, boolean recover) {
        ServerMessage msg = removeAcknowledge(messageId);
        if (msg != null) {
            msg.setJMSRedelivered(recover);
            recoverMessage(msg);
        }
    }

    void returnBack(MessageID messageId) {
        ServerMessage msg = removeAcknowledge(messageId);
        if (msg != null) {
            dispatchMessage(msg, true);
        }
    }

    void acknowledgeAll() {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.debug(" ------ [SubscriptionQueue/acknowledgeAll] ");
        }
        // Each map is locked in turn, ack map first; every message gets event 5 before its map is
        // cleared, so all count as delivered.
        synchronized (ackQueue) {
        for (Iterator it = ackQueue.values().iterator(); it.hasNext();) {
            ServerMessage msg = (ServerMessage) it.next();
            manager.messageEvent(msg, (byte) 5);
        }
        clearAcknowledges();
        }
        synchronized (queue) {
        for (Iterator it = queue.values().iterator(); it.hasNext();) {
            ServerMessage msg = (ServerMessage) it.next();
            manager.messageEvent(msg, (byte) 5);
        }
        clearQueuedMessage();
        }
    }

    public boolean checkExecutor() {
        return manager.isDispatchable() && super.checkExecutor();
    }

    boolean isExecutable() {
        return manager.isDispatchable() && super.isExecutable();
    }

    void preExecution(ServerMessage msg) {
        msg.setRequestFlag(false);
        enqueueAcknowledge(msg);
    }

    boolean execute(ServerMessage msg) throws Exception {
        return manager.dispatch(msg);
    }

    void exception(ServerMessage msg, JMSException je) {
        manager.dispatchFailed(msg, je);
    }

    void failed(ServerMessage msg, Throwable t) {
        manager.dispatchFailed(msg, t);
    }

    void postExecution(ServerMessage msg, int returnID) {
        // Return code 1 puts the message back from the ack map without the redelivered flag and
        // clears the executing state; codes 2 and 3 only drop it from the ack map; the base step
        // then runs for every code.
        switch (returnID) {
            case 1:
                recover(msg.getMessageID(), false);
                setExecuting(false);
                break;

            case 2:
            case 3:
                removeAcknowledge(msg.getMessageID());
                break;
        }
        super.postExecution(msg, returnID);
    }

    void workCompleted() {
        manager.dispatchCompleted();
    }

    public LinkedHashMap selectorUpdated(MessageSelector selector) {
        // Queued messages that the new selector rejects are removed under the queue lock and
        // returned in queue order; messages awaiting acknowledgement are left alone.
        LinkedHashMap banned = new LinkedHashMap();
        synchronized (queue) {
        for (Iterator it = queue.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (!selector.isSelectedMessage((UserMessage) e.getValue())) {
                banned.put(e.getKey(), e.getValue());
                it.remove();
            }
        }
        }
        return banned;
    }
}
