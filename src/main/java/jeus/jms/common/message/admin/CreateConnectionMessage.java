package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * The <code>CreateConnectionMessage</code> message is used to create a
 * client connection on the server. It carries the client ID, the user
 * name and the password of the client.
 */

public class CreateConnectionMessage extends AdminMessage {
    private String clientID;
    private String userName;
    private String password;

    public CreateConnectionMessage() {
        super(CREATE_CONNECTION);
    }

    public CreateConnectionMessage(MetaHeader metaHeader) {
        super(metaHeader, CREATE_CONNECTION);
    }

    /**
     * Set the client ID to be used with this connection.
     */
    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * Retrieve the client ID.
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * Set the flag that tells if the client ID is fixed.
     * 
     * @param fixed If <code>true</code>, the client ID is fixed.
     */
    public void setFixedClientID(boolean fixed) {
        setBooleanFlag(fixed);
    }

    /**
     * If <code>true</code> then the client ID used in this connection
     * is fixed.
     */
    public boolean isFixedClientID() {
        return getBooleanFlag();
    }

    /**
     * Set the connection ID allocated to this connection in the
     * <code>MetaHeader</code> of this message.
     */
    public void setAllocatedConnectionID(long id) {
        metaHeader.setConnectionID(id);
    }

    /**
     * Set the user name that identifies the client.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Set the password of the client.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Retrieve the user name that identifies this client.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Retrieve the password of the client.
     */
    public String getPassword() {
        return password;
    }

    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        clientID = ProtocolUtil.readString(in);
        userName = ProtocolUtil.readString(in);
        password = ProtocolUtil.readString(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(clientID, out);
        ProtocolUtil.writeString(userName, out);
        ProtocolUtil.writeString(password, out);
    }
}
