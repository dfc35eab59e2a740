/*
 * Admin message with switchID 82 carrying a requested client ID and a permitted flag that stays
 * false until setPermitted is called.
 */
package jeus.jms.common.admin;

public class SetClientIDMessage extends AdminMessage {
    private String clientID;
    private boolean isPermitted;

    public SetClientIDMessage(String clientID) {
        this.clientID = clientID;
        switchID = 82;
    }

    public String getClientID() {
        return clientID;
    }

    public void setPermitted(boolean isPermitted) {
        this.isPermitted = isPermitted;
    }

    public boolean isPermitted() {
        return isPermitted;
    }
}
