/*
 * Monitors an engine group on a node by asking the node controller whether the node is working and
 * which engine containers the group holds, then wrapping each container in an
 * EngineContainerMonitor child. The node connection is closed in a finally block right after the
 * two queries, so the children open their own JNDI connections. Neither getMonitorObject overload
 * returns data; this node contributes only its children.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.manager.WIOParameters;

public class EngineGroupMonitor implements AdminMonitor {
    int type = 10;
    String name;

    boolean status = false;
    Vector engineContainerList;
    Vector childMonitors = new Vector();
    String machineName;

    /**
     * Connects with the configured timeout and builds children only when the group name differs
     * from the node name. A JeusServerException leaves status false and the container list null,
     * so no children are made.
     */
    public EngineGroupMonitor(String name, String nodeName) {
        this.name = name;
        this.machineName = nodeName;

        try {
            NodeControllerStub nodeController = new NodeControllerStub();
            nodeController.connectTo(nodeName, WIOParameters.NODE_CONNECT_TIMEOUT);
            try {
                status = nodeController.isWorking();
                engineContainerList = nodeController.getContainerList(name);
            } finally {
                nodeController.disconnect();
            }

            if (!(name.equals(nodeName)))
                makeBackupMonitorTree();

        } catch (JeusServerException e) {
            status = false;
        }
    }

    /**
     * Connects without a timeout and always tries to build children; the dynamic flag itself is
     * never read.
     */
    public EngineGroupMonitor(String name, String nodeName, boolean dynamic) {
        this.name = name;
        this.machineName = nodeName;

        try {
            NodeControllerStub nodeController = new NodeControllerStub();
            nodeController.connectTo(nodeName);
            try {
                status = nodeController.isWorking();
                engineContainerList = nodeController.getContainerList(name);
            } finally {
                nodeController.disconnect();
            }
            makeBackupMonitorTree();

        } catch (JeusServerException e) {
            status = false;
        }
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String val) {
        machineName = val;
    }

    public Object getMonitorObject(HowToGet thisway) {
        return null;
    }

    public Object getMonitorObject() {
        return null;
    }

    public boolean isWorking() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Enumeration elements() {
        return childMonitors.elements();
    }

    public HowToGet getHowToGet() {
        return new HowToGet(type, name, 0, null);

    }

    /**
     * Each child is built with the name-only constructor and then given this group's name and
     * machine before makeBackupEngineTree, which passes them on to the engine monitors. Nothing is
     * added when the node is not working or the list is null or empty.
     */
    public void makeBackupMonitorTree() {
        if (!status)
            return;

        if ((engineContainerList == null) || (engineContainerList.size() == 0))
            return;

        for (int i = 0; i < engineContainerList.size(); i++) {
            String engineContainerName = (String) engineContainerList.get(i);
            EngineContainerMonitor engContainerMonitor = new EngineContainerMonitor(engineContainerName);
            engContainerMonitor.setGroupName(name);
            engContainerMonitor.setMachineName(machineName);

            engContainerMonitor.makeBackupEngineTree();
            childMonitors.add(engContainerMonitor);
        }
    }

    /**
     * Ignored, because the group name reported is always this monitor's own name.
     */
    public void setGroupName(String val) {
    }

    public String getGroupName() {
        return name;
    }
}
