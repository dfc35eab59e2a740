/*
 * Admin request carrying a public message ID, with switchID 72 and an acknowledged flag that
 * starts false and changes only through setAck.
 */
package jeus.jms.common.admin;

public class GetJMSMessageID extends AdminMessage implements ServerAdmin {
    /**
     * message id to found
     */
    public String messageID;

    private boolean isAcked;

    public GetJMSMessageID() {
        switchID = 72;
        isAcked = false;
    }

    public boolean isAcked() {
        return isAcked;
    }

    public void setAck(boolean _isAcked) {
        this.isAcked = _isAcked;
    }
}
