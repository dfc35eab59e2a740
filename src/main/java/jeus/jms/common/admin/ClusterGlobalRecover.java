/*
 * Cluster recover message carrying raw ack bytes and a count in public fields, under
 * CLUSTER_RECOVER. Its ack flag starts false and changes only through setAck.
 */
package jeus.jms.common.admin;

public class ClusterGlobalRecover extends AdminMessage implements ServerAdmin {

    private boolean isAcked;

    public byte[] ackData;
    public int howMany;

    /**
     * Constructor
     */
    public ClusterGlobalRecover() {
        switchID = CLUSTER_RECOVER;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        isAcked = _isAcked;
    }
}
