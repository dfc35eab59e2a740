/*
 * Parses and compares routing ids of the form engine:host[:port] that identify session servers,
 * optionally paired with a backup address. A session id carries them after its last dot, as
 * primary or primary&backup, and getSessionRoutingId produces that same text again. Equality and
 * hashing go by the normalized id engine:host:port, so an id written without a port equals one
 * that names the default session-server port. A SocketID is compared through getSocketId.
 */
package jeus.servlet.session.p2p;

import java.io.Serializable;

import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusPort;

/**
 * <pre>
 * host address, port, engine id, is used to distinguish address of SCServers.
 * </pre>
 */
public class SCAddress implements Serializable {
    private String id;
    private String host;
    private int port;
    private String engineId;
    private SCAddress backupAddress;
    private boolean backup;

    public SCAddress(String primarySroutid, String backupSroutid) {
        this(primarySroutid);
        if (backupSroutid != null) {
            backupAddress = new SCAddress(backupSroutid);
            backupAddress.backup = true;
        }
    }

    public SCAddress(String primarySroutid, SCAddress backup) {
        this(primarySroutid);
        backupAddress = backup;
        // The given address object itself is marked as a backup, so it must not be null.
        backupAddress.backup = true;
    }

    private SCAddress(String sroutingId) {
        int pos = sroutingId.indexOf(":");
        // pos <= 0 rejects both a missing colon and an empty engine id.
        if (pos <= 0) {
            throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(2935, sroutingId));
        }
        engineId = "";

        engineId = sroutingId.substring(0, pos);
        int pos2 = sroutingId.indexOf(":", pos + 1);

        // Without a second colon, the rest is the host and the port defaults to
        // JeusPort.SessionServer. A port that does not parse, such as "1:2" in e:h:1:2, is
        // rejected with the same message. Example: e1:h:9745 gives engine e1, host h and port
        // 9745.
        if (pos2 < 0) {
            host = sroutingId.substring(pos + 1);
            port = JeusPort.SessionServer;
        } else {
            host = sroutingId.substring(pos + 1, pos2);
            try {
                port = Integer.parseInt(sroutingId.substring(pos2 + 1));
            } catch (Exception e) {
                throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(2935, sroutingId));
            }
        }
        // id always spells out the port, so e1:h and e1:h with the default port written out
        // normalize to the same id.
        id = engineId + ":" + host + ":" + port;
    }

    public static SCAddress getSCAddressFromSessionId(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        // The routing part is everything after the last dot. Example: abc.e1:h:9745&e2:k yields
        // primary e1:h:9745 and backup e2:k on the default port. A missing dot, a dot at index 0,
        // or a malformed part gives null.
        int pos = sessionId.lastIndexOf(".");
        if (pos <= 0) {
            return null;
        }

        try {
            String sroutingId = sessionId.substring(pos + 1);
            pos = sroutingId.indexOf("&");
            if (pos < 0) {
                return new SCAddress(sroutingId, (String) null);
            } else {
                String primary = sroutingId.substring(0, pos);
                String backup = sroutingId.substring(pos + 1);
                return new SCAddress(primary, backup);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getEngineId() {
        return engineId;
    }

    public String getId() {
        return id;
    }

    public boolean isBackupAddress() {
        return backup;
    }

    public SCAddress getBackupAddress() {
        return backupAddress;
    }

    /**
     * The endpoint of this server's session acceptor: the one port at its port, under the
     * virtual id "engine-port".
     */
    public SocketID getSocketId() {
        return new NodeInfo(host, port, port, engineId + "-" + port);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return getId();
    }

    public String getSessionRoutingId() {
        return (backupAddress == null ? getId() : getId() + "&" + backupAddress.getId());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SocketID) {
            return getSocketId().equals(obj);
        }
        // Any other object is compared by its toString against the id, so the string e1:h:9745
        // equals the address parsed from e1:h.
        return id.equals(obj.toString());
    }

    /**
     * Prints whether an address with an explicit port and one without it compare equal, along with
     * their hash codes.
     */
    public static void main(String[] argv) {
        SCAddress addr1 = new SCAddress("engine1:devhost.example:9745");
        SCAddress addr2 = new SCAddress("engine1:devhost.example");

        System.out.println("addr1 == addr2 ? " + addr1 + " == " + addr2 + " ? " + addr1.equals(addr2));
        System.out.println("addr1.hashCode() = " + addr1.hashCode());
        System.out.println("addr2.hashCode() = " + addr2.hashCode());

        String s1 = new String("aaa");
        String s2 = new String("aaa");
        System.out.println("s1 == s2 ? " + s1.equals(s2));
    }
}
