/*
 * Cluster end-of-negotiation message with no payload. Its ack flag starts false and changes only
 * through setAck.
 */
package jeus.jms.common.admin;

public class EndNegotiation extends AdminMessage implements ServerAdmin {

    private boolean isAcked;

    /**
     * Constructor
     */
    public EndNegotiation() {
        switchID = CLUSTER_END_NEGOTIATION;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        isAcked = _isAcked;
    }
}
