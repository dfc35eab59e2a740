/*
 * Decides which server backs up each server's sessions and keeps a per-server history of past
 * backups. makeBackupTable picks pairs either from a ServerLocationInfoTable or from a ring over
 * the sorted names. When the sorted input is unchanged since the last rebuild, no rebuild happens
 * and null is returned. Otherwise BACKUP_TABLE is refilled, merged into the history in
 * DYNAMIC_BACKUP_TABLE, and the printed table is returned.
 */
package jeus.sessionmanager.distributed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.sessionmanager.distributed.network.ServerLocationInfoTable;

public class DynamicBackupSelector {

    /**
     * History of backups per server, newest first; keys are never removed, so servers missing from
     * the current table appear under Previous when printed.
     */
    private final ConcurrentHashMap<String, LinkedList> DYNAMIC_BACKUP_TABLE = new ConcurrentHashMap<>();
    /**
     * Current primary-to-backup pairs, cleared on each rebuild and left empty when fewer than two
     * servers are known.
     */
    private final Hashtable<String, String> BACKUP_TABLE = new Hashtable<>();

    public static final int STRATEGY_FLEXIBLE = 0;
    public static final int STRATEGY_ROUND = 1;
    public static final int STRATEGY_FIXED = 2;

    private String clusterName;
    /**
     * Sorted input of the last rebuild, shared by both strategies; it is cleared rather than
     * nulled when membership drops below two.
     */
    private ArrayList beforeSortedList;

    /**
     * The null check matters because Hashtable throws on a null key; unknown servers return null.
     */
    public synchronized String getBackupServer(String targetServer) {
        if (targetServer == null) return null;
        return BACKUP_TABLE.get(targetServer);
    }

    /**
     * Iterates a snapshot of the history list newest first; null for a null target or an empty history.
     */
    public synchronized Iterator<String> getBackupServerIterator(String targetServer) {
        if (targetServer == null) return null;
        LinkedList<String> list = DYNAMIC_BACKUP_TABLE.get(targetServer);
        if (list != null && !list.isEmpty()) {
            // The copy lets a caller iterate while updateBackupTable reorders the original list.
            return new LinkedList<String>(list).listIterator(0);
        }
        return null;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    /**
     * Creates a server's history on first sight; because the backup is removed before being
     * re-added, each name appears at most once per list. For example, history [b, c] with new
     * backup c becomes [c, b].
     */
    protected void updateBackupTable(Hashtable<String, String> table) {
        for (Map.Entry<String, String> e : table.entrySet()) {
            String server = e.getKey();
            String backup = e.getValue();

            LinkedList backupLists = DYNAMIC_BACKUP_TABLE.get(server);
            if (backupLists == null) {
                backupLists = new LinkedList();
                DYNAMIC_BACKUP_TABLE.put(server, backupLists);
            }

            // the current backup moves to the head of the history
            backupLists.remove(backup);
            backupLists.addFirst(backup);
        }
    }

    /**
     * Expects names like server_engine: only the server part is mapped and the second part
     * appended. With a→b, "a_e1" gives "b_e1"; an unmapped server gives null.
     */
    @Deprecated
    public synchronized String getBackupEngine(String targetEngine) {
        if (targetEngine == null) return null;
        String[] serverNEngine = targetEngine.split("_");
        String backupServer = BACKUP_TABLE.get(serverNEngine[0]);
        if (backupServer == null) {
            return null;
        }
        return backupServer + "_" + serverNEngine[1];
    }

    private synchronized String makeupSimpleBackupTable(List servers) {

        List sortedServers = sortList(servers);
        // Null signals that membership is unchanged, so nothing is rebuilt or printed.
        if (beforeSortedList != null && beforeSortedList.equals(sortedServers)) {
            return null;
        }

        BACKUP_TABLE.clear();

        // With fewer than two servers no pair can form; the history is not updated, so it shows
        // under Previous.
        if (servers.size() < 2) {
            if (beforeSortedList != null) {
                beforeSortedList.clear();
            }
            return printTable();
        }

        // each server is backed up by the next one in sorted order, the last by the first
        for (int i = 0; i + 1 < sortedServers.size(); i++) {
            String target = (String)sortedServers.get(i);
            String next = (String)sortedServers.get(i + 1);
            BACKUP_TABLE.put(target, next);
        }

        // For sorted [a, b, c] the loop wrote a→b and b→c, and this closes the ring with c→a; two
        // servers back each other up.
        BACKUP_TABLE.put((String)sortedServers.get(sortedServers.size() - 1),
                (String)sortedServers.get(0));

        beforeSortedList = new ArrayList(sortedServers);
        updateBackupTable(BACKUP_TABLE);
        return printTable();
    }

    /**
     * Returns a new list in natural order via Arrays.sort, leaving the caller's list untouched;
     * the elements must be mutually Comparable or a ClassCastException is thrown.
     */
    private List sortList(List target) {
        Object[] objs = target.toArray();
        Arrays.sort(objs);
        final List sortedList = new ArrayList();
        for (int i = 0; i < objs.length; i++) {
            sortedList.add(objs[i]);
        }
        objs = null;
        return sortedList;
    }

    /**
     * A null beforeSortedList never equals the sorted list, so the first call always rebuilds.
     */
    private synchronized String makeupFlexibleBackupTable(List serverLocationInfoList) {
        List sortedServerLocationInfoList = sortList(serverLocationInfoList);
        if (!sortedServerLocationInfoList.equals(beforeSortedList)) {
            ServerLocationInfoTable locationInfoTable = new ServerLocationInfoTable(sortedServerLocationInfoList);
            BACKUP_TABLE.clear();

            if (sortedServerLocationInfoList.size() < 2) {
                if (beforeSortedList != null) {
                    beforeSortedList.clear();
                }
                return printTable();
            }

            BACKUP_TABLE.putAll(locationInfoTable.getBackupTable());
            updateBackupTable(BACKUP_TABLE);
            beforeSortedList = new ArrayList(sortedServerLocationInfoList);
            // beforeSortedList already holds its own copy, so clearing the local list keeps the
            // remembered order.
            sortedServerLocationInfoList.clear();
            return printTable();
        }
        return null;
    }

    /**
     * Key order follows HashSet iteration, not sorting; the cluster name, if set, is added to the
     * header.
     */
    public synchronized String printTable() {

        StringBuilder builder = new StringBuilder(2048);
        Set currentKeySet = new HashSet(BACKUP_TABLE.keySet());
        Set dynamicKeySet = new HashSet(((AbstractMap) DYNAMIC_BACKUP_TABLE).keySet());
        // What remains are servers with history but no current pair.
        dynamicKeySet.removeAll(currentKeySet);

        if (clusterName == null) {
            builder.append("<< Dynamic Session Backup Table >>").append("\n");
        } else {
            builder.append("<< Dynamic Session Backup Table : (" + clusterName + ") >>").append("\n");
        }
        builder.append("- Current : ").append("\n");
        if (!currentKeySet.isEmpty()) {
            String key;
            for (Iterator iter = currentKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.
                        append("\t- primary=").append(key).append(", backup=").
                        append(BACKUP_TABLE.get(key)).append("\n");
            }
        } else {
            builder.append("\tno entry").append("\n");
        }
        if (!dynamicKeySet.isEmpty()) {
            builder.append("- Previous : ").append("\n");

            String key;
            for (Iterator iter = dynamicKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.
                        append("\t- primary=").append(key).append(", backup=").
                        append(DYNAMIC_BACKUP_TABLE.get(key).toString()).append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Same layout as printTable, but the header never includes the cluster name.
     */
    @Override
    public synchronized String toString() {

        StringBuilder builder = new StringBuilder(2048);
        Set currentKeySet = new HashSet(BACKUP_TABLE.keySet());
        Set dynamicKeySet = new HashSet(((AbstractMap) DYNAMIC_BACKUP_TABLE).keySet());
        dynamicKeySet.removeAll(currentKeySet);

        builder.append("<< Dynamic Session Backup Table >>").append("\n");
        builder.append("- Current : ").append("\n");
        if (!currentKeySet.isEmpty()) {
            String key;
            for (Iterator iter = currentKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.
                        append("\t- primary=").append(key).append(", backup=").
                        append(BACKUP_TABLE.get(key)).append("\n");
            }
        } else {
            builder.append("\tno entry").append("\n");
        }

        if (!dynamicKeySet.isEmpty()) {
            builder.append("- Previous : ").append("\n");

            String key;
            for (Iterator iter = dynamicKeySet.iterator(); iter.hasNext(); ) {
                key = (String)iter.next();
                builder.
                        append("\t- primary=").append(key).append(", backup=").
                        append(DYNAMIC_BACKUP_TABLE.get(key).toString()).append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Only STRATEGY_FLEXIBLE selects location-based pairing; STRATEGY_ROUND, STRATEGY_FIXED and
     * any other value build the sorted ring.
     */
    public String makeBackupTable(int strategy, List servers) {
        String result;
        if (strategy == STRATEGY_FLEXIBLE) {
            result = makeupFlexibleBackupTable(servers);
        } else {
            result = makeupSimpleBackupTable(servers);
        }
        return result;
    }
}
