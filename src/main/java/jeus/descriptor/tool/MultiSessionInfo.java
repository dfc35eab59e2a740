/*
 * Describes one session manager node: node name, manager name, port, backup name, backup trigger,
 * check timeout and a linked backup MultiSessionInfo. The numeric setters take strings and parse
 * them. Instances sort by node name, hash by node name, and are equal only when node, port and
 * manager all match.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class MultiSessionInfo implements Serializable, Comparable {
    private String nodeName;
    /**
     * -1 until a parsable port is given.
     */
    private int port = -1;
    private String managerName;
    private String backupName;
    /**
     * Both default to 1000 and keep that value unless a parsable string is set.
     */
    private int backupTrigger = 1000;
    private int checkTO = 1000;
    private MultiSessionInfo backup;

    public MultiSessionInfo() {
    }

    public MultiSessionInfo(String nodeName, String managerName, int port) {
        this.nodeName = nodeName;
        this.managerName = managerName;
        this.port = port;
    }

    public void setNodeName(String val) {
        this.nodeName = val;
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public void setManagerName(String val) {
        this.managerName = val;
    }

    public String getManagerName() {
        return this.managerName;
    }

    /**
     * A string that does not parse, null included, is dropped and the previous port stays; "9000"
     * gives 9000.
     */
    public void setPort(String val) {
        try {
            this.port = Integer.parseInt(val);
        } catch (Exception e) {
            ;
        }

    }

    public int getPort() {
        return this.port;
    }

    public void setBackupName(String value) {
        this.backupName = value;
    }

    public String getBackupName() {
        return this.backupName;
    }

    /**
     * Null is skipped at once and an unparsable string is dropped, so backupTrigger keeps its
     * previous value.
     */
    public void setBackupTrigger(String val) {
        if (val != null) {
            try {
                this.backupTrigger = Integer.parseInt(val);
            } catch (Exception e) {
                ;
            }

        }

    }

    public int getBackupTrigger() {
        return this.backupTrigger;
    }

    /**
     * Same parsing rule as setBackupTrigger: null or unparsable text leaves checkTO unchanged.
     */
    public void setCheckTO(String val) {
        if (val != null) {
            try {
                this.checkTO = Integer.parseInt(val);
            } catch (Exception e) {
                ;
            }

        }

    }

    public int getCheckTO() {
        return this.checkTO;
    }

    public void setBackup(MultiSessionInfo backup) {
        this.backup = backup;
    }

    public MultiSessionInfo getBackup() {
        return this.backup;
    }

    /**
     * Manager "mgr", node "node1" and port 9000 give "mgr(node1:9000)". Unset values show as
     * "null" or -1.
     */
    public String toString() {
        return this.managerName + "(" + this.nodeName + ":" + this.port + ")";
    }

    /**
     * Orders by node name alone, so this node name must not be null. Any object of another type,
     * null included, compares as 1, so this instance sorts after it.
     */
    public int compareTo(Object otherObject) {
        if (!(otherObject instanceof MultiSessionInfo)) {
            return 1;
        } else {
            MultiSessionInfo otherInfo = (MultiSessionInfo)otherObject;
            return this.nodeName.compareTo(otherInfo.getNodeName());
        }
    }

    /**
     * Uses node name alone, so nodeName must be set first. Objects that equals calls equal share a
     * node name and therefore a hash code.
     */
    public int hashCode() {
        return this.nodeName.hashCode();
    }

    /**
     * The other object's node and manager names must both be non-null, or the result is false.
     * Then node name, port and manager name must all match; backup fields play no part.
     */
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof MultiSessionInfo)) {
            return false;
        } else {
            MultiSessionInfo otherInfo = (MultiSessionInfo)otherObject;
            if (otherInfo.getNodeName() != null && otherInfo.getManagerName() != null) {
                return otherInfo.getNodeName().equals(this.nodeName) && otherInfo.getPort() == this.port && otherInfo.getManagerName().equals(this.managerName);
            } else {
                return false;
            }
        }
    }
}
