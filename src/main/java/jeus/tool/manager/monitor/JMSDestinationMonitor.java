/*
 * Tree node for JMS destinations, either a label grouping children added through add, or an entry
 * for one destination of an engine located by its index. Only entries produce a HowToGet, and
 * monitor data is never returned from here.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.manager.WIOParameters;

public class JMSDestinationMonitor implements AdminMonitor {
    String name;
    String engineName;
    int type = 505;
    int destIndex; // JMS Topic or Queue Destination index
    Vector childMonitors = new Vector();

    String machineName = null;
    String GROUP_NAME;

    /**
     * Label form: only the given name and type are stored, so engineName stays null and destIndex
     * stays 0.
     */
    public JMSDestinationMonitor(String labelName, int labelType) {
        this.name = labelName;
        this.type = labelType;
    }

    public JMSDestinationMonitor(String engineName, String destinationName, int type, int destIndex) {
        this.engineName = engineName;
        this.name = destinationName;
        this.type = type;
        this.destIndex = destIndex;
    }

    public boolean isWorking() {
        return true;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void add(AdminMonitor child) {
        childMonitors.add(child);
    }

    public Enumeration elements() {
        return childMonitors.elements();
    }

    public HowToGet getHowToGet() {
        if (type == WIOParameters.CONTEXT_TYPE_JMS_DESTINATION_LABEL)
            return null;

        // The index is sent as a decimal string alongside the engine name and this node's type, so
        // destination 3 becomes "3".
        String[] names = {String.valueOf(destIndex)};
        return new HowToGet(3, engineName, type, names);
    }

    public Object getMonitorObject(HowToGet thisway) {
        return null;
    }

    public Object getMonitorObject() {
        return null;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String val) {
        machineName = val;
    }

    public void setGroupName(String val) {
        GROUP_NAME = val;
    }

    public String getGroupName() {
        return GROUP_NAME;
    }
}
