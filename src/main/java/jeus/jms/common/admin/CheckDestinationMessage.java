/*
 * Asks whether a named destination exists. The name is fixed at construction. The existence flag,
 * host address and port start as false, null and 0 and are filled in through setters.
 */
package jeus.jms.common.admin;

public class CheckDestinationMessage extends AdminMessage {

    private String destName;
    private boolean isExists;

    private String hostAddress;
    private int port;

    /**
     * Constructor
     */
    public CheckDestinationMessage(String name){
        switchID = CHECK_DESTINATION;
        destName = name;
    }

    public String getDestinationName(){
        return destName;
    }

    public void setExists(boolean isExists){
        this.isExists = isExists;
    }

    public boolean isExists(){
        return isExists;
    }

    public void setHostAddress(String _hostAddress) {
        hostAddress = _hostAddress;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setPort(int _port) {
        port = _port;
    }

    public int getPort() {
        return port;
    }
}
