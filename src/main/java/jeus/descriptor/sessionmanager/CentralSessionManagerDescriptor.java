/*
 * Carries the client-side settings for reaching a central session server: primary and backup
 * server names, connect and reply timeouts, and a numeric check level. getJeusManagerConfig builds
 * one by copying these values from the primary session server descriptor, and printDescriptor logs
 * them when the message level is enabled. The check level is kept as an int and shown as text
 * through getCheckLevel.
 */
package jeus.descriptor.sessionmanager;

import java.io.Serializable;
import java.util.logging.Level;

import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.sessionmanager.central.CentralManagerConfig;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;

public class CentralSessionManagerDescriptor implements Serializable,
        CentralManagerConfig {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.session.central");
    private String serverName;
    private String backupName;
    private long connectTimeout;
    /**
     * Holds the reply timeout: setReplyTimeout writes it and getReplyTimeout reads it.
     */
    private long readTimeout;
    private int checkLevelInt;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public void setConnectionTimeout(long connectionTo) {
        this.connectTimeout = connectionTo;
    }

    public void setReplyTimeout(long replyTo) {
        this.readTimeout = replyTo;
    }

    public void setCheckLevelInt(int checkLevelInt) {
        this.checkLevelInt = checkLevelInt;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getBackupName() {
        return this.backupName;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReplyTimeout() {
        return readTimeout;
    }

    public int getCheckLevelInt() {
        return checkLevelInt;
    }

    public void printDescriptor() {
        // The level is tested first, so the buffer is only built when the message will be written.
        if (logger.isLoggable(JeusMessage_Session2._21000_LEVEL)) {
            StringBuffer buf = new StringBuffer(1024);

            buf.append("\n    <<< Central Session Manager Information >>>\n");

            buf.append("        - connection timeout(msec)   : " + connectTimeout + "\n");
            buf.append("        - reply timeout(msec)        : " + readTimeout + "\n");
            buf.append("        - check level                : " + getCheckLevel() + "\n");
            buf.append("        - session server name        : " + serverName + "\n");
            buf.append("        - session backup server name : " + backupName + "\n");

            logger.log(JeusMessage_Session2._21000_LEVEL, JeusMessage_Session2._21000, buf.toString());
        }
    }

    // check levels: 0 = set, 1 = modified, 2 = all
    public String getCheckLevel() {
        // Maps 0, 1 and 2 to set, modified and all; any other value, such as 5 or -1, falls
        // through to set.
        switch (checkLevelInt) {
            case 0:
                return "set";
            case 1:
                return "modified";
            case 2:
                return "all";
        }
        return "set";
    }


    public static CentralSessionManagerDescriptor getJeusManagerConfig() {
        CentralSessionManagerDescriptor desc = null;
        try {
            SessionServerDescriptor primaryDesc = null;
            primaryDesc = SessionServerDescriptor.getPrimarySessionServerDesc();

            // With no primary session server there is nothing to copy, so null is returned.
            if (primaryDesc == null) return null;

            desc = new CentralSessionManagerDescriptor();
            desc.setServerName(primaryDesc.getServerName());
            desc.setBackupName(primaryDesc.getBackupName());
            desc.setConnectionTimeout(primaryDesc.getConnectTimeout());
            desc.setReplyTimeout(primaryDesc.getReadTimeout());
            // The source's read timeout becomes the reply timeout here.
            desc.setCheckLevelInt(primaryDesc.getCheckLevelInt());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to read domain.xml", e);
            return null;
        }
        return desc;
    }

    private void setCheckLevel(String checkLevel) {
        // Reverse of getCheckLevel, compared case-insensitively: "Modified" gives 1 and "ALL"
        // gives 2, while null or any unknown text gives 0.
        if (checkLevel == null) {
            setCheckLevelInt(0);
            return;
        }
        else if (checkLevel.equalsIgnoreCase("set")) {
            setCheckLevelInt(0);
        } else if (checkLevel.equalsIgnoreCase("modified")) {
            setCheckLevelInt(1);
        } else if (checkLevel.equalsIgnoreCase("all")) {
            setCheckLevelInt(2);
        }
        else {
            setCheckLevelInt(0);
        }
    }
}
