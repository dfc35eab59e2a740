/*
 * Holds connection pool settings as four strings: a web server address, connections per context, a
 * port number and a context list. Numbers stay as text here, so parsing and range checks fall to
 * the code that reads them. Each value is null until it is set.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class ConnectionPoolDescriptor implements Serializable {
    private String webServerAddress = null;
    private String connectionsPerContext = null;
    private String connectionPortNum = null;
    private String contextList = null;

    public ConnectionPoolDescriptor() {
    }

    public void setWEBServerAddress(String webServerAddress) {
        this.webServerAddress = webServerAddress;
    }

    public void setConnectionsPerContext(String connectionPerCtx) {
        this.connectionsPerContext = connectionPerCtx;
    }

    /**
     * Kept as a String, so a value such as 9000 is stored as text and is not checked here.
     */
    public void setConnectionPortNum(String connectionPortNum) {
        this.connectionPortNum = connectionPortNum;
    }

    public void setContextList(String contextList) {
        this.contextList = contextList;
    }

    public String getWEBServerAddress() {
        return webServerAddress;
    }

    public String getConnectionsPerContext() {
        return connectionsPerContext;
    }

    public String getConnectionPortNum() {
        return connectionPortNum;
    }

    public String getContextList() {
        return contextList;
    }
}
