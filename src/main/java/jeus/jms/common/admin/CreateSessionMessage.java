/*
 * Create-session request. The transacted flag is given at construction and kept in a public field,
 * and the new session ID is filled in later through setNewSessionID.
 */
package jeus.jms.common.admin;

public class CreateSessionMessage extends AdminMessage {

    private int new_sessionID;

    public boolean isTransacted;

    /**
     * Constructor
     */
    public CreateSessionMessage(boolean _isTransacted) {
        switchID = CREATE_SESSION;
        isTransacted = _isTransacted;
       
    }

    public void setNewSessionID(int id){
        this.new_sessionID = id;
    }

    public int getNewSessionID(){
        return new_sessionID;
    }
}
