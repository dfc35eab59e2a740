/*
 * Serializable value object describing one node of a virtual cluster: its id, active state, remote
 * session size, connection count and disconnect count. Only the id is set in the constructor. The
 * other fields start at false or 0 until their setters run.
 */
package jeus.servlet.common;

import java.io.Serializable;

public class VirtualClusterNodeInfo implements Serializable {
    private String nodeId;
    private boolean activeState;
    /**
     * Exposed through setRemoteSessionSize and getRemoteSessionSize rather than under its own
     * name.
     */
    private int sessionSize;
    private int numConnections;
    private int disconnectCount;

    public VirtualClusterNodeInfo(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    public void setRemoteSessionSize(int sessionSize) {
        this.sessionSize = sessionSize;
    }

    public void setNumConnections(int numConnections) {
        this.numConnections = numConnections;
    }

    public void setDisconnectCount(int disconnectCount) {
        this.disconnectCount = disconnectCount;
    }

    public String getNodeId() {
        return nodeId;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public int getRemoteSessionSize() {
        return sessionSize;
    }

    public int getNumConnections() {
        return numConnections;
    }

    public int getDisconnectCount() {
        return disconnectCount;
    }
}
