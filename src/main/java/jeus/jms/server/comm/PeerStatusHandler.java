/*
 * Tracks one peer link through the connect/accept handshake. Every public method synchronizes on
 * the handler, so each check-and-change is atomic. connected and accepted record an attempt,
 * connectSuccess and acceptSuccess try to reach the target state, and the failure methods and
 * reset fall back. When an outbound connect and an inbound accept cross, broker IDs break the tie:
 * the outbound side wins when the local ID is lower, and the inbound side wins when it is higher.
 */
package jeus.jms.server.comm;

import jeus.jms.server.manager.ClusterManager;

public class PeerStatusHandler {
    private Status status = PeerStatus.STARTED;

    public PeerStatusHandler() {
    }

    public synchronized boolean isStatus(Status status) {
        return this.status == status;
    }

    /**
     * The requested change is applied directly when the current state allows a connect and that
     * transition. Otherwise only ACCEPTED can continue. For example, local 1 and peer 3 with
     * change CONNECTED move to CONNECTED_ACCEPTED and return true.
     */
    public synchronized boolean connected(short brokerID, Status change) {
        if (status.connectProceedable() && status.isChangeableTo(change)) {
            status = change;
            return true;
        }

        switch (status.value()) {
        case Status.STATUS_CONNECTED_ACCEPTED:
        case Status.STATUS_CONNECTED:
        case Status.STATUS_ESTABLISHED:
            return false;

        case Status.STATUS_ACCEPTED:
            return ClusterManager.LOCAL_BROKER_ID < brokerID && changeStatus(PeerStatus.CONNECTED_ACCEPTED);

        default:
            return false;
        }
    }

    /**
     * Mirrors connected. From CONNECTED, an accept can move to CONNECTED_ACCEPTED only when the
     * local ID is above the peer's.
     */
    public synchronized boolean accepted(short brokerID, Status change) {
        if (status.acceptProceedable() && status.isChangeableTo(change)) {
            status = change;
            return true;
        }

        switch (status.value()) {
        case Status.STATUS_CONNECTED:
            return ClusterManager.LOCAL_BROKER_ID > brokerID && changeStatus(PeerStatus.CONNECTED_ACCEPTED);

        case Status.STATUS_ACCEPTED:
        case Status.STATUS_CONNECTED_ACCEPTED:
        case Status.STATUS_ESTABLISHED:
            return false;

        default:
            return false;
        }
    }

    /**
     * The direct path needs exactly CONNECTED. From CONNECTED_ACCEPTED, a lower local ID
     * establishes the link. Otherwise the outbound side gives way: the state returns to ACCEPTED
     * and the call returns false.
     */
    public synchronized boolean connectSuccess(short brokerID, Status change) {
        if (status == PeerStatus.CONNECTED && status.isChangeableTo(change)) {
            status = change;
            return true;
        }

        switch (status.value()) {
        case Status.STATUS_ACCEPTED:
        case Status.STATUS_ESTABLISHED:
            return false;
                
        case Status.STATUS_CONNECTED_ACCEPTED:
            boolean establish = ClusterManager.LOCAL_BROKER_ID < brokerID && changeStatus(change);
            if (!establish)
                status = PeerStatus.ACCEPTED;

            return establish;

        default:
            return false;
        }
    }

    /**
     * Mirrors connectSuccess. From CONNECTED_ACCEPTED, a higher local ID establishes the link, and
     * otherwise the state falls back to CONNECTED.
     */
    public synchronized boolean acceptSuccess(short brokerID, Status change) {
        if (status == PeerStatus.ACCEPTED && status.isChangeableTo(change)) {
            status = change;
            return true;
        }

        switch (status.value()) {
        case Status.STATUS_CONNECTED:
        case Status.STATUS_ESTABLISHED:
            return false;

        case Status.STATUS_CONNECTED_ACCEPTED:
            boolean establish = ClusterManager.LOCAL_BROKER_ID > brokerID && changeStatus(change);
            if (!establish)
                status = PeerStatus.CONNECTED;

            return establish;

        default:
            return false;
        }
    }

    /**
     * A failed connect keeps any pending accept and leaves ESTABLISHED alone. It returns false
     * when the state is already ACCEPTED or STARTED, because no state may change to itself.
     */
    public synchronized boolean connectFailed() {
        switch (status.value()) {
        case Status.STATUS_CONNECTED_ACCEPTED:
        case Status.STATUS_ACCEPTED:
            return changeStatus(PeerStatus.ACCEPTED);

        case Status.STATUS_ESTABLISHED:
            return false;

        default:
            return changeStatus(PeerStatus.STARTED);
        }
    }

    public synchronized boolean acceptFailed() {
        switch (status.value()) {
        case Status.STATUS_CONNECTED_ACCEPTED:
        case Status.STATUS_CONNECTED:
            return changeStatus(PeerStatus.CONNECTED);

        case Status.STATUS_ESTABLISHED:
            return false;

        default:
            return changeStatus(PeerStatus.STARTED);
        }
    }
        
    /**
     * Always forces STARTED. The finally block runs after the return value is taken, so the result
     * reports whether the old state allowed the move. That result is false when the state is
     * already STARTED.
     */
    public synchronized boolean reset() {
        try {
            return status.isChangeableTo(PeerStatus.STARTED);
        } finally {
            status = PeerStatus.STARTED;
        }
    }

    /**
     * Callers must already hold the handler's lock.
     */
    private boolean changeStatus(Status change) {
        if (status.isChangeableTo(change)) {
            status = change;
            return true;
        } else {
            return false;
        }
    }
}
