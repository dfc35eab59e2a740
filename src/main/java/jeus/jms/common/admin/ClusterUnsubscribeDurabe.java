/*
 * Cluster message identifying a durable subscription by durable name and client ID, under
 * CLUSTER_UNSUBSCRIBE_DURABLE. Its ack flag starts false until setAck is called.
 */
package jeus.jms.common.admin;

public class ClusterUnsubscribeDurabe extends AdminMessage implements ServerAdmin {

    private boolean isAcked;

    public String durableName;
    public String clientID;

    /**
     * Constructor
     */
    public ClusterUnsubscribeDurabe() {
        switchID = CLUSTER_UNSUBSCRIBE_DURABLE;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        isAcked = _isAcked;
    }
}
