/*
 * Admin message with switchID 104 carrying a connection ID and a session ID, plus a consumer ID
 * that is filled in later through setNewConsumerID.
 */
package jeus.jms.common.admin;

public class SetServerSessionMessage extends AdminMessage {
    private int connectionID;
    private int sessionID;
    /**
     * Zero until setNewConsumerID is called.
     */
    private int consumerID;

    public SetServerSessionMessage(int connectionID, int sessionID) {
        switchID = 104;
        this.connectionID = connectionID;
        this.sessionID = sessionID;
    }

    public int getConsumerConnectionID() {
        return connectionID;
    }

    public int getConsumerSessionID() {
        return sessionID;
    }

    public void setNewConsumerID(int index) {
        consumerID = index;
    }

    public int getNewConsumerID() {
        return consumerID;
    }
}
