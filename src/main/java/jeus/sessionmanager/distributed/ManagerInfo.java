package jeus.sessionmanager.distributed;

/**
 * A session manager as BackupSelector sees it: the engine it runs in, the machine, its
 * replication group and the group it prefers its backup in, and how many engines already use it
 * as their backup. Managers sort by engine name.
 */
public class ManagerInfo implements Comparable {
    private final String engine;
    private final String machine;
    private final String replicationGroup;
    private final String preferredBackupGroup;
    private int count;

    public ManagerInfo(String engine, String machine, String replicationGroup, String preferredBackupGroup) {
        this.engine = engine;
        this.machine = machine;
        this.replicationGroup = replicationGroup;
        this.preferredBackupGroup = preferredBackupGroup;
    }

    public String getEngine() {
        return engine;
    }

    public String getMachine() {
        return machine;
    }

    public String getReplicationGroup() {
        return replicationGroup;
    }

    public String getPreferredBackupGroup() {
        return preferredBackupGroup;
    }

    public int getCount() {
        return count;
    }

    public void increaseCount() {
        count++;
    }

    public int compareTo(Object o) {
        return engine.compareTo(((ManagerInfo) o).engine);
    }

    public String toString() {
        return engine + "(" + machine + ", " + replicationGroup + ", " + preferredBackupGroup + ", " + count + ")";
    }
}
