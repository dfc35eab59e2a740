/*
 * Defines the five shared peer-link states as anonymous Status subclasses. Each one overrides only
 * the target states it allows and whether a connect or accept attempt may proceed from it. Callers
 * compare states by identity.
 */
package jeus.jms.server.comm;

public interface PeerStatus {

    /**
     * From STARTED, both a connect and an accept may proceed.
     */
    public static Status STARTED = new Status(Status.STATUS_STARTED) {
        public boolean isChangeableTo(Status status) {
            return status == CONNECTED || status == ACCEPTED;
        }

        public boolean connectProceedable() {
            return true;
        }

        public boolean acceptProceedable() {
            return true;
        }
    };

    public static Status CONNECTED = new Status(Status.STATUS_CONNECTED) {
        public boolean isChangeableTo(Status status) {
            return status == STARTED || status == CONNECTED_ACCEPTED || status == ESTABLISHED;
        }

        // A link that has only connected still lets an inbound accept proceed. ACCEPTED mirrors
        // this for an outbound connect.
        public boolean acceptProceedable() {
            return true;
        }
    };

    public static Status ACCEPTED = new Status(Status.STATUS_ACCEPTED) {
        public boolean isChangeableTo(Status status) {
            return status == STARTED || status == CONNECTED_ACCEPTED || status == ESTABLISHED;
        }

        public boolean connectProceedable() {
            return true;
        }
    };

    public static Status CONNECTED_ACCEPTED = new Status(Status.STATUS_CONNECTED_ACCEPTED) {
        public boolean isChangeableTo(Status status) {
            return status == CONNECTED || status == ACCEPTED || status == ESTABLISHED;
        }
    };

    /**
     * ESTABLISHED can only drop back to STARTED, and it inherits the refusal of both connect and
     * accept.
     */
    public static Status ESTABLISHED = new Status(Status.STATUS_ESTABLISHED) {
        public boolean isChangeableTo(Status status) {
            return status == STARTED;
        }
    };
}
