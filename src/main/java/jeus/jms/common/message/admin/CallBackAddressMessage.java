package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

/**
 * The <code>CallBackAddressMessage</code> message carries the address
 * and port on which a client expects call-back connections, together
 * with the client's entry id and a re-connection flag.
 * 
 */

public class CallBackAddressMessage extends AdminMessage {
    private String ipAddress;
    private int port;
    private int entryID;
    private boolean reconnect;

    /**
     * Create the client's call-back address request.
     */
    public CallBackAddressMessage() {
        super(CALLBACK_ADDRESS);
    }

    public CallBackAddressMessage(MetaHeader metaHeader) {
        super(metaHeader, CALLBACK_ADDRESS);
    }

    /**
     * Set the port number where the client expects call-back
     * connections.
     * 
     * @param port The call-back port number.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Retrieve the port number where the client expects to receive
     * call-back connection.
     * 
     * @return The call-back port number.
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the host name or IP address that the client machine
     * expects the connection on.
     * 
     * @param ipAddress The call-back address of the client.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Retrieve the host name or IP address that the client's
     * machine is listening for a connection on.
     * 
     * @return The call-back address of the client.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Set the client's entry id.
     * 
     * @param entryID The client's entry id.
     */
    public void setEntryID(int entryID) {
        this.entryID = entryID;
    }

    /**
     * Retrieve the client's entry ID.
     * 
     * @return The client's entry id.
     */
    public int getEntryID() {
        return entryID;
    }

    /**
     * Set the re-connection flag.
     * 
     * @param reconnect the value of the re-connection flag.
     */
    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    /**
     * Retrieve the re-connection flag.
     * 
     * @return the value of the re-connection flag.
     */
    public boolean getReconnect() {
        return reconnect;
    }

    /**
     * Read the message body: the client's call-back address, the port
     * number, the entry id and the re-connection flag.
     */
    public void readBody(DataInput in) throws IOException {
        super.readBody(in);
        ipAddress = ProtocolUtil.readString(in);
        port = in.readInt();
        entryID = in.readInt();
        reconnect = in.readBoolean();
    }

    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        ProtocolUtil.writeString(ipAddress, out);
        out.writeInt(port);
        out.writeInt(entryID);
        out.writeBoolean(reconnect);
    }
}
