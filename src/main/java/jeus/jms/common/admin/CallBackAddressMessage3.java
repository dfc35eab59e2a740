/*
 * Carries the client entry ID to remove, under the CLUSTER_CALL_BACK_ADDRESS_REMOVE code.
 */
package jeus.jms.common.admin;

public class CallBackAddressMessage3 extends AdminMessage implements ServerAdmin {

    public int clientEntryIDRemoved;

    /**
     * Constructor
     */
    public CallBackAddressMessage3() {
        // Holds -1 until a caller assigns this public field.
        clientEntryIDRemoved = -1;
        switchID = CLUSTER_CALL_BACK_ADDRESS_REMOVE;
    }

    /**
     * Acknowledgement is not tracked here, and setAck does nothing.
     */
    public boolean isAcked() {
        return false;
    }

    public void setAck(boolean _isAcked) {
    }
}
