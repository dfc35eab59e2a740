package jeus.sessionmanager.distributed.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chooses a backup server for each server of a sorted list of ServerLocationInfo: the next server
 * in ring order that runs on another host, or the next one when all run on the same host.
 */
public class ServerLocationInfoTable {
    private final Map backupTable = new HashMap();

    public ServerLocationInfoTable(List sortedServerLocationInfoList) {
        int size = sortedServerLocationInfoList.size();
        for (int i = 0; i < size && size > 1; i++) {
            ServerLocationInfo server = (ServerLocationInfo) sortedServerLocationInfoList.get(i);
            ServerLocationInfo backup = null;
            for (int k = 1; k < size; k++) {
                ServerLocationInfo candidate = (ServerLocationInfo) sortedServerLocationInfoList.get((i + k) % size);
                if (server.getHost() == null || !server.getHost().equals(candidate.getHost())) {
                    backup = candidate;
                    break;
                }
            }
            if (backup == null)
                backup = (ServerLocationInfo) sortedServerLocationInfoList.get((i + 1) % size);
            backupTable.put(server.getServerName(), backup.getServerName());
        }
    }

    /**
     * Server name to backup server name.
     */
    public Map getBackupTable() {
        return backupTable;
    }

    /**
     * A server and the host it runs on; servers sort by name.
     */
    public static class ServerLocationInfo implements Comparable {
        private final String serverName;
        private final String host;

        public ServerLocationInfo(String serverName, String host) {
            this.serverName = serverName;
            this.host = host;
        }

        public String getServerName() {
            return serverName;
        }

        public String getHost() {
            return host;
        }

        public int compareTo(Object o) {
            return serverName.compareTo(((ServerLocationInfo) o).serverName);
        }

        public boolean equals(Object o) {
            if (!(o instanceof ServerLocationInfo))
                return false;
            ServerLocationInfo other = (ServerLocationInfo) o;
            return serverName.equals(other.serverName)
                    && (host == null ? other.host == null : host.equals(other.host));
        }

        public int hashCode() {
            return serverName.hashCode();
        }

        public String toString() {
            return serverName + "@" + host;
        }
    }
}
