/*
 * Base type for peer-link states. It holds an integer code and by default refuses every transition
 * and both connect and accept attempts. Each state in PeerStatus overrides only what it allows.
 */
package jeus.jms.server.comm;

public class Status {

    /**
     * These codes drive the switches in PeerStatusHandler through value().
     */
    public static final int STATUS_STARTED             = 0x01;
    public static final int STATUS_CONNECTED           = 0x02;
    public static final int STATUS_ACCEPTED            = 0x03;
    public static final int STATUS_CONNECTED_ACCEPTED  = 0x04;
    public static final int STATUS_ESTABLISHED         = 0x05;
    
    private int status;

    public Status(int status) {
        this.status = status;
    }

    public int value() {
        return status;
    }

    public boolean connectProceedable() {
        return false;
    }

    public boolean acceptProceedable() {
        return false;
    }

    public boolean isChangeableTo(Status status) {
        return false;
    }

    public String toString() {
        return getStatus(status);
    }

    /**
     * The code for STARTED prints as STATUS_CONNECTING. Unknown codes print a message with the raw
     * number.
     */
    public static String getStatus(int status) {
        switch (status) {
        case STATUS_STARTED:
            return "STATUS_CONNECTING";

        case STATUS_CONNECTED:
            return "STATUS_CONNECTED";

        case STATUS_ACCEPTED:
            return "STATUS_ACCEPTED";

        case STATUS_CONNECTED_ACCEPTED:
            return "STATUS_CONNECTED_ACCEPTED";

        case STATUS_ESTABLISHED:
            return "STATUS_ESTABLISHED";

        default:
            return "invalid transaction status " + status;
        }
    }
}
