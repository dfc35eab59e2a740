/*
 * Holds the settings for session routing: connect and read timeouts, a backup trigger, a check
 * interval and check level, a listening port, a file database descriptor, and a list of routers.
 * Every field has a plain getter and setter, with no checks on the values. The defaults are 60000
 * for connect timeout, 120000 for read timeout, 1000 for backup trigger, 30000 for checkTo, "set"
 * for the check level, and the JeusPort.SessionServer constant for the port.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Vector;

import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.util.JeusPort;

public class SessionRouterConfigDescriptor implements Serializable {

    public static final int DEFAULT_PORT = JeusPort.SessionServer;

    private int             connectTimeout = 60000;
    private int             readTimeout = 120000;
    private int             backupTrigger = 1000;
    private long            checkTo = 30000L;
    private int             port = DEFAULT_PORT;
    /**
     * Null until setFileDB is called, so callers must handle a missing file database.
     */
    private FileDBDescriptor fileDB = null;
    private String          checkLevel = "set";
    /**
     * Has no initial value, so getSessionRouters returns null until setSessionRouters is called.
     * The Vector passed in is stored as it is, not copied.
     */
    private Vector          sessionRouters;

    public int getBackupTrigger() {
        return backupTrigger;
    }

    public void setBackupTrigger(int backupTrigger) {
        this.backupTrigger = backupTrigger;
    }

    public String getCheckLevel() {
        return checkLevel;
    }

    public void setCheckLevel(String checkLevel) {
        this.checkLevel = checkLevel;
    }

    public long getCheckTo() {
        return checkTo;
    }

    public void setCheckTo(long checkTo) {
        this.checkTo = checkTo;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public FileDBDescriptor getFileDB() {
        return fileDB;
    }

    public void setFileDB(FileDBDescriptor fileDB) {
        this.fileDB = fileDB;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Vector getSessionRouters() {
        return sessionRouters;
    }

    public void setSessionRouters(Vector sessionRouters) {
        this.sessionRouters = sessionRouters;
    }

}
