/*
 * Carries a host address, port, entry ID and reconnect flag under the CALLBACK_ADDRESS code. Each
 * field is set only through its setter after construction, so unset values stay null, 0 or false.
 */
package jeus.jms.common.admin;

public class CallBackAddressMessage extends AdminMessage {

    private String ipAddress;
    private int port;
    private int entryID;
    private boolean reconnect;

    /**
     * Constructor
     */
    public CallBackAddressMessage() {
        switchID = CALLBACK_ADDRESS;
    }

    public void setPort(int _port) {
        port = _port;
    }

    public int getPort() {
        return port;
    }

    public void setIpAddress(String _ipAddress) {
        ipAddress = _ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setEntryID(int _entryID) {
        entryID = _entryID;
    }

    public int getEntryID() {
        return entryID;
    }

    public void setReconnect(boolean _reconnect) {
        reconnect = _reconnect;
    }

    public boolean getReconnect() {
        return reconnect;
    }
}
