/*
 * Admin message with switchID 114 carrying a new connection ID, a client ID, an IP address and a
 * port through plain getter and setter pairs.
 */
package jeus.jms.common.admin;

public class ReconnectConnectionMessage extends AdminMessage {
    /**
     * Stays 0 until setNewConnectionID is called; port also defaults to 0 and the two strings to
     * null.
     */
    private int new_connectionID;
    private String clientID;
    private String ipAddress;
    private int port;

    public ReconnectConnectionMessage() {
        switchID = 114;
    }

    public void setNewConnectionID(int id) {
        new_connectionID = id;
    }

    public int getNewConnectionID() {
        return new_connectionID;
    }

    public void setClientID(String _clientID) {
        clientID = _clientID;
    }

    public String getClientID() {
        return clientID;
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
}
