/*
 * Cluster message with no payload, tagged CLUSTER_DATA_PROVIDER_INIT. It never reports acked, and
 * setAck ignores its argument.
 */
package jeus.jms.common.admin;

public class DataProviderInit extends AdminMessage implements ServerAdmin {

    /**
     * Constructor
     */
    public DataProviderInit() {
        switchID = CLUSTER_DATA_PROVIDER_INIT;
    }

    public boolean isAcked() {
        return false;
    }

    public void setAck(boolean _isAcked) {
    }
}
