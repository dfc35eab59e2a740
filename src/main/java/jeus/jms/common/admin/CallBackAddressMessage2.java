/*
 * Wraps a CallBackAddressMessage in a public field under the CLUSTER_CALL_BACK_ADDRESS code.
 */
package jeus.jms.common.admin;

public class CallBackAddressMessage2 extends AdminMessage implements ServerAdmin {

    public CallBackAddressMessage callBackAddress;

    public CallBackAddressMessage2(CallBackAddressMessage _callBackAddress) {
        callBackAddress = _callBackAddress;
        switchID = CLUSTER_CALL_BACK_ADDRESS;
    }

    /**
     * Always reports not acked, and setAck below ignores its argument.
     */
    public boolean isAcked() {
        return false;
    }

    public void setAck(boolean _isAcked) {
    }
}
