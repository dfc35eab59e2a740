/*
 * Cluster check message with a private ack flag and a public initialized field, both false at
 * construction.
 */
package jeus.jms.common.admin;

public class CheckDataInitialization extends AdminMessage implements ServerAdmin {

    private boolean isAcked;
    public boolean initialized;

    /**
     * Constructor
     */
    public CheckDataInitialization() {
        switchID = CLUSTER_CHECK_DATA_INITIALIZATION;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    /**
     * This is the only way the ack flag changes after construction.
     */
    public void setAck(boolean _isAcked) {
        isAcked = _isAcked;
    }
}
