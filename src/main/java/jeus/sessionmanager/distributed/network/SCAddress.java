package jeus.sessionmanager.distributed.network;

import java.io.Serializable;

import jeus.net.SocketID;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.util.HostInfo;
import jeus.util.JeusPort;

/**
 * Where a distributed session manager is reached: the server (engine) it runs in, the host and
 * base port of that server, and the manager's name. The distributed session service of a server
 * listens on its base port under the virtual id "DistributedSessionServer-<engine>". An address
 * may carry the address of the server that keeps its backups.
 */
public class SCAddress implements Serializable {
    public static final String VIRTUAL_ID_PREFIX = "DistributedSessionServer-";

    private final String engineId;
    private final String host;
    private final int port;
    private final String smName;
    private SCAddress backupAddress;
    private boolean backup;

    /**
     * This manager's address. Of the two servers the config names as primary and secondary, the
     * other one keeps the backups; a server name is "engine:host[:port]" (port defaults to the
     * local base port).
     */
    public SCAddress(DistributedManagerConfig config) {
        this.engineId = config.getServerName();
        HostInfo hostInfo = config.getServerHostInfo();
        this.host = hostInfo.getHostname();
        this.port = hostInfo.getPort();
        this.smName = config.getSessionManagerName();

        String primary = config.getPrimaryServerName();
        String secondary = config.getSecondaryServerName();
        String other = null;
        if (secondary != null && !engineId.equals(engineOf(secondary)))
            other = secondary;
        else if (primary != null && !engineId.equals(engineOf(primary)))
            other = primary;
        if (other != null) {
            backupAddress = parse(other, smName);
            backupAddress.backup = true;
        }
    }

    public SCAddress(String engineId, String host, int port, String smName) {
        this.engineId = engineId;
        this.host = host;
        this.port = port;
        this.smName = smName;
    }

    /**
     * The address of primary whose sessions the server of backup keeps.
     */
    public SCAddress(SCAddress primary, SCAddress backup) {
        this(primary.engineId, primary.host, primary.port, primary.smName);
        backupAddress = new SCAddress(backup.engineId, backup.host, backup.port, backup.smName);
        backupAddress.backup = true;
    }

    /**
     * "engine:host[:port]"
     */
    public static SCAddress parse(String serverName, String smName) {
        String[] parts = serverName.split(":");
        if (parts.length < 2)
            throw new IllegalArgumentException("a server is named engine:host[:port] : " + serverName);
        int port = (parts.length > 2) ? Integer.parseInt(parts[2].trim()) : JeusPort.JeusBase;
        return new SCAddress(parts[0].trim(), parts[1].trim(), port, smName);
    }

    private static String engineOf(String serverName) {
        int i = serverName.indexOf(':');
        return (i < 0) ? serverName : serverName.substring(0, i);
    }

    public String getEngineId() {
        return engineId;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getSmName() {
        return smName;
    }

    public SCAddress getBackupAddress() {
        return backupAddress;
    }

    public boolean isBackupAddress() {
        return backup;
    }

    public SocketID getSocketId() {
        return new NodeInfo(host, port, VIRTUAL_ID_PREFIX + engineId);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SCAddress))
            return false;
        return toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return engineId + ":" + host + ":" + port + "/" + smName;
    }
}
