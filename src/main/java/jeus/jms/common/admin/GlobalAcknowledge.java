/*
 * Admin request with switchID 71 carrying raw acknowledgement bytes and a count, plus an
 * acknowledged flag that starts false and changes through setAck.
 */
package jeus.jms.common.admin;

public class GlobalAcknowledge extends AdminMessage implements ServerAdmin {
    public byte[] ackData;
    public int howMany;

    private boolean isAcked;

    public GlobalAcknowledge() {
        switchID = 71;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        this.isAcked = _isAcked;
    }
}
