/*
 * Channel lifecycle states and the allowed moves between them. Each shared constant overrides
 * isChangeableTo: CLOSED may go only to ACTIVE, and CLOSING only to CLOSED. ACTIVE and RECOVER may
 * go to CLOSED or CLOSING, and each may also go to the other. Targets are compared by reference,
 * so only these four constants are recognised.
 */
package jeus.jms.common.comm;

public class ChannelStatus {

    public static final int STATUS_CLOSED = 0;

    public static final int STATUS_CLOSING = 1;

    public static final int STATUS_ACTIVE = 2;

    public static final int STATUS_RECOVER = 3;

    public static final ChannelStatus CLOSED = new ChannelStatus(STATUS_CLOSED) {

        public boolean isChangeableTo(ChannelStatus status) {
            return status == ACTIVE;
        }
    };

    public static final ChannelStatus CLOSING = new ChannelStatus(STATUS_CLOSING) {

        public boolean isChangeableTo(ChannelStatus status) {
            return status == CLOSED;
        }
    };

    public static final ChannelStatus ACTIVE = new ChannelStatus(STATUS_ACTIVE) {

        public boolean isChangeableTo(ChannelStatus status) {
            // active can be changed to recover, ...
            return status == RECOVER || status == CLOSED || status == CLOSING;
        }
    };

    public static final ChannelStatus RECOVER = new ChannelStatus(STATUS_RECOVER) {

        public boolean isChangeableTo(ChannelStatus status) {
            return status == ACTIVE || status == CLOSED || status == CLOSING;
        }
    };

    private final int status;

    public ChannelStatus(int status) {
        this.status = status;
    }

    public int value() {
        return status;
    }

    /**
     * Instances built with the public constructor allow no change at all, even with a matching
     * value such as new ChannelStatus(STATUS_ACTIVE).
     */
    public boolean isChangeableTo(ChannelStatus status) {
        return false;
    }
    
    public String toString() {
        return getStatus(status);
    }
    
    public static String getStatus(int status) {
        switch (status) {
            case STATUS_CLOSED:
                return "STATUS_CLOSED";
            case STATUS_CLOSING:
                return "STATUS_CLOSING";
            case STATUS_ACTIVE:
                return "STATUS_ACTIVE";
            case STATUS_RECOVER:
                return "STATUS_RECOVER";
        }
        // Any value outside 0 to 3 gives a descriptive text, for example 7 gives "invalid block
        // status 7".
        return new StringBuffer().append("invalid block status ").append(status).toString();
    }
}
