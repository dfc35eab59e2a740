/*
 * Builds a table that maps each primary engine name to the engine that should hold its backups,
 * from a list of manager records. makeupBackupTable sorts the records, then narrows the other
 * records for each one in three stages: replication group first, then machine, then the lowest
 * backup count. When a stage's first-choice pool is empty it falls back to the wider pool. Each
 * pick raises the chosen record's count, so later picks in the same pass spread away from engines
 * that already hold backups, and getBackupEngine reads the finished table.
 */
package jeus.sessionmanager.distributed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Class BackupSelector that chooses the backupEngine for the primaryEngine.
 *
 */
public class BackupSelector {
    
    /**
     * Keys are primary engine names and values are the chosen backup engine names, both held as
     * raw Objects and cast back to String on read.
     */
    private final ConcurrentHashMap BACKUP_TABLE;
    
    public BackupSelector() {
        BACKUP_TABLE = new ConcurrentHashMap();
    }
    
    /**
     * A null name returns null here, because ConcurrentHashMap rejects null keys with a
     * NullPointerException; an engine that got no backup in the last rebuild also yields null.
     */
    public String getBackupEngine(String primaryEngine) {
        if(primaryEngine == null)
            return null;
        return (String)BACKUP_TABLE.get(primaryEngine);
    }
    
    /**
     * The main method makes backup table that chooses the backupServer using the primaryEngine's manager information.
     * @param managerInfos the manager infos
     */
    public void makeupBackupTable(List managerInfos) {
        // A null list returns early and leaves the previous table as it was, whereas an empty list
        // goes on and clears it.
        if(managerInfos == null)
            return;
        
        // 1. sort manager info by its natural ordering
        Object[] objs = managerInfos.toArray();
        // Arrays.sort needs the elements to be mutually Comparable. The sorted order fixes which
        // manager picks first and which candidate wins on equal counts.
        Arrays.sort(objs);
        
        List sortedManagerInfos = new ArrayList();
        for(int i = 0; i < objs.length; i++) {
            // Anything that is not a ManagerInfo is dropped, so the casts further down always
            // succeed.
            if(objs[i] instanceof ManagerInfo) {
                sortedManagerInfos.add(objs[i]);
            }
        }
        
        // 2. choose the backupServer
        BACKUP_TABLE.clear();
        ManagerInfo myManagerInfo = null;
        ManagerInfo backupManagerInfo = null;
        Iterator iter = sortedManagerInfos.iterator();
        // Managers pick in sorted order, and each increaseCount feeds the later picks. With all
        // counts at zero, the first pick raises its engine to 1, so the next manager with the same
        // candidates takes a different engine still at 0.
        while(iter.hasNext()) {
            Object obj = iter.next();
            myManagerInfo = (ManagerInfo)obj;
            backupManagerInfo = chooseBackupManager(myManagerInfo, sortedManagerInfos);
            if(backupManagerInfo != null) {
                // Counts live on the ManagerInfo objects and nothing here resets them, so passing
                // the same objects to another rebuild starts from the counts this pass left.
                backupManagerInfo.increaseCount();
                BACKUP_TABLE.put(myManagerInfo.getEngine(), backupManagerInfo.getEngine());
            }
        }
        
        sortedManagerInfos.clear();
        objs = null;
    }
    
    /**
     * Chooses the backupManager of the myManagerInfo's engine server in the managerInfos.
     * @param myManagerInfo the current selected manager info
     * @param managerInfos the candidate manager infos for the backupManager
     * @return the manager info
     */
    private ManagerInfo chooseBackupManager(ManagerInfo myManagerInfo, List managerInfos) {
        ManagerInfo backupManagerInfo = null;
        boolean reverse = false;
        
        // 1. get the policy for the choosing the backupServer
        String replicationGroup = myManagerInfo.getReplicationGroup();
        String preferredGroup = myManagerInfo.getPreferredBackupGroup();
        
        // no preferred group: a backup outside his own replication group is preferred
        if(preferredGroup == null && replicationGroup != null) {
            reverse = true;
            preferredGroup = replicationGroup;
        } else {
            reverse = false;
        }
        
        // Distributes the session manager list with the group
        List matchPreferredGroup = new ArrayList();
        List notMatchPreferredGroup = new ArrayList();
        
        // For example, take manager a on 0devbox0 in headquarters, preferring crosstown, among a,
        // b, c in headquarters and x, y, z in crosstown. Then x, y and z go to the first-choice
        // list, and b and c go to the second.
        Iterator iter = managerInfos.iterator();
        while(iter.hasNext()) {
            // The manager itself is excluded by reference rather than equals, which works because
            // both lists hold the same objects taken from the sorted list.
            ManagerInfo managerInfo = (ManagerInfo)iter.next();
            // The candidate session manager list for the backup should include these information:
            // 0. not include its own information
            // 1. the preferredBackupGroup that has the replicationGroup may be selected first
            // 2. Other replicationGroup is the next candidate
            if(myManagerInfo == managerInfo)
                continue;
            
            // choose the backupServer
            if(preferredGroup != null && preferredGroup.equals(managerInfo.getReplicationGroup())) {
                if(!reverse) {
                    matchPreferredGroup.add(managerInfo);
                } else {
                    notMatchPreferredGroup.add(managerInfo);
                }
            }
            else {
                if(!reverse) {
                    notMatchPreferredGroup.add(managerInfo);
                } else {
                    matchPreferredGroup.add(managerInfo);
                }
            }
        }
        
        
        // 2. choose a backupManager
        backupManagerInfo = chooseBackupManagerWithMachine(myManagerInfo, matchPreferredGroup);
        // The second list is consulted only when the first is empty, since the stages below return
        // null only for an empty list.
        if(backupManagerInfo == null) 
            backupManagerInfo = chooseBackupManagerWithMachine(myManagerInfo, notMatchPreferredGroup);

        return backupManagerInfo;
    }
    
    /**
     * Chooses the backupManager to use the machine information.
     * A manager on another machine is preferred.
     */
    private ManagerInfo chooseBackupManagerWithMachine(ManagerInfo myManagerInfo, List managerInfos) {
        ManagerInfo backupManagerInfo = null;
        String machine = myManagerInfo.getMachine();
        
        List matchMachine = new ArrayList();
        List notMatchMachine = new ArrayList();
        
        Iterator iter = managerInfos.iterator();
        while(iter.hasNext()) {
            ManagerInfo managerInfo = (ManagerInfo)iter.next();
            // A null machine never matches, so every candidate goes to notMatchMachine and this
            // stage changes nothing.
            if(machine != null && machine.equals(managerInfo.getMachine())) {
                matchMachine.add(managerInfo);
            }
            else {
                notMatchMachine.add(managerInfo);
            }
        }
        
        // Other machines come first. Continuing the a example, x shares 0devbox0, so y and z are
        // preferred, and x is taken only if neither of them existed.
        backupManagerInfo = chooseBackupManagerWithCount(notMatchMachine);
        if(backupManagerInfo == null)
           backupManagerInfo = chooseBackupManagerWithCount(matchMachine);

        return backupManagerInfo;
    }
    
    /**
     * Chooses the backupManager to use the count information that shows how many engines use the engine for backup.
     */
    private ManagerInfo chooseBackupManagerWithCount(List managerInfos) {
        ManagerInfo backupManagerInfo = null;
        
        Iterator iter = managerInfos.iterator();
        while(iter.hasNext()) {
            ManagerInfo managerInfo = (ManagerInfo)iter.next();
            // The strict greater-than keeps the earliest candidate on equal counts, so with y and
            // z both at 0 the one earlier in sorted order wins; an empty list returns null.
            if(backupManagerInfo == null || 
                    backupManagerInfo.getCount() > managerInfo.getCount()) {
                backupManagerInfo = managerInfo;
            }
        }
        
        return backupManagerInfo;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(2048);
        buffer.append("\n    << session manager's backup table information >>\n");
        // ConcurrentHashMap iteration order is not defined, so the lines need not follow the
        // sorted engine order.
        if (BACKUP_TABLE.size() != 0) {
            Iterator iter = BACKUP_TABLE.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                buffer.append("        - primary=").append(key).append(", backup=").append(BACKUP_TABLE.get(key)).append("\n");
            }
        } else {
            buffer.append("        no entry").append("\n");
        }
        
        return buffer.toString();
    }
    
    /**
     * Runs six sample lists through one selector and prints the table after each. Every list
     * builds new ManagerInfo objects, so no counts carry over from the previous list.
     */
    public static void main(String[] args) {
        BackupSelector backupSelector = new BackupSelector();
        backupSelector.makeupBackupTable(loadTotalManagerInfosTest());
        System.out.println(backupSelector);
        
        backupSelector.makeupBackupTable(loadSameGroupManagerInfosTest());
        System.out.println(backupSelector);
        
        backupSelector.makeupBackupTable(loadSameMachineManagerInfosTest());
        System.out.println(backupSelector);
        
        backupSelector.makeupBackupTable(loadNoPreferredGroupManagerInfosTest());
        System.out.println(backupSelector);
        
        backupSelector.makeupBackupTable(loadJeusDefaultManagerInfosTest());
        System.out.println(backupSelector);
        
        backupSelector.makeupBackupTable(loadNothingManagerInfosTest());
        System.out.println(backupSelector);
    }
    
    private static List loadTotalManagerInfosTest() {
        List managerInfos = new ArrayList();
        managerInfos.add(new ManagerInfo("c", "2devbox2", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("b", "0devbox0", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("a", "0devbox0", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("x", "0devbox0", "crosstown", "headquarters"));
        managerInfos.add(new ManagerInfo("y", "2devbox2", "crosstown", "headquarters"));
        managerInfos.add(new ManagerInfo("z", "2devbox2", "crosstown", "headquarters"));
        return managerInfos;
    }
    
    private static List loadSameGroupManagerInfosTest() {
        List managerInfos = new ArrayList();
        managerInfos.add(new ManagerInfo("a", "0devbox0", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("b", "0devbox0", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("c", "2devbox2", "headquarters", "crosstown"));
        return managerInfos;
    }
    
    private static List loadSameMachineManagerInfosTest() {
        List managerInfos = new ArrayList();
        managerInfos.add(new ManagerInfo("a", "0devbox0", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("b", "0devbox0", "headquarters", "crosstown"));
        managerInfos.add(new ManagerInfo("x", "0devbox0", "crosstown", "headquarters"));
        return managerInfos;
    }
    
    private static List loadNoPreferredGroupManagerInfosTest() {
        List managerInfos = new ArrayList();
        managerInfos.add(new ManagerInfo("a", "0devbox0", "headquarters", null));
        managerInfos.add(new ManagerInfo("b", "2devbox2", "headquarters", null));
        managerInfos.add(new ManagerInfo("x", "0devbox0", "crosstown", null));
        return managerInfos;
    }
    
    private static List loadJeusDefaultManagerInfosTest() {
        List managerInfos = new ArrayList();
        // With machines null and no preferred group, a, b and c are pushed toward x and y in other
        // groups. x and y are each alone in their group, so any of the others qualifies for them.
        managerInfos.add(new ManagerInfo("a", null, "node1", null));
        managerInfos.add(new ManagerInfo("b", null, "node1", null));
        managerInfos.add(new ManagerInfo("c", null, "node1", null));
        managerInfos.add(new ManagerInfo("x", null, "node3", null));
        managerInfos.add(new ManagerInfo("y", null, "node4", null));
        return managerInfos;
    }
    
    private static List loadNothingManagerInfosTest() {
        List managerInfos = new ArrayList();
        // All-null data leaves only the count stage, so each engine takes the least-used other
        // engine, with ties going to sorted order.
        managerInfos.add(new ManagerInfo("a", null, null, null));
        managerInfos.add(new ManagerInfo("b", null, null, null));
        managerInfos.add(new ManagerInfo("c", null, null, null));
        managerInfos.add(new ManagerInfo("x", null, null, null));
        managerInfos.add(new ManagerInfo("y", null, null, null));
        return managerInfos;
    }

}
