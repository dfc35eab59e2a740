/*
 * Cluster message describing a durable subscription by topic, durable name, client ID and selector
 * in public fields. Its ack flag starts false and changes only through setAck.
 */
package jeus.jms.common.admin;

public class ClusterCreateDurable extends AdminMessage implements ServerAdmin {

    private boolean isAcked;

    public String topicName;
    public String durableName;
    public String clientID;
    public String selector;

    /**
     * Constructor
     */
    public ClusterCreateDurable() {
        switchID = CLUSTER_CREATE_DURABLE;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        isAcked = _isAcked;
    }
}
