/*
 * Cluster message naming a target type, destination, durable name, client ID and message ID in
 * public fields, under CLUSTER_REDELIVERSET. Its ack flag starts false and changes only through
 * setAck.
 */
package jeus.jms.common.admin;

public class ClusterRedeliverSet extends AdminMessage implements ServerAdmin {

    private boolean isAcked;

    public byte target_type;
    public String destinationName;
    public String durableName;
    public String clientID;
    public String messageID;

    /**
     * Constructor
     */
    public ClusterRedeliverSet() {
        switchID = CLUSTER_REDELIVERSET;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        isAcked = _isAcked;
    }
}
