/*
 * Create-connection request. The client ID and the new connection ID are filled in through setters
 * after construction, so they read null and 0 until then.
 */
package jeus.jms.common.admin;

public class CreateConnectionMessage extends AdminMessage {
    private int new_connectionID;
    private String clientID;


    /**
     * Constructor
     *
     */
    public CreateConnectionMessage() {
        switchID = CREATE_CONNECTION;
    }


    public void setNewConnectionID(int id){
        this.new_connectionID = id;
    }

    public int getNewConnectionID(){
        return new_connectionID;
    }

    public void setClientID(String _clientID) {
        clientID = _clientID;
    }

    public String getClientID() {
        return clientID;
    }
}
