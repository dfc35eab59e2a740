/*
 * Tree node for JMS connection factories, acting either as a label that collects children through
 * add, or as an entry for one factory of an engine identified by an integer index. Entries yield a
 * HowToGet locator for their engine, and neither form returns monitor data.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.manager.WIOParameters;

public class JMSConnectionFactoryMonitor implements AdminMonitor {
    String name;
    String engineName;
    int type = 505;
    Vector childMonitors = new Vector();
    int indexID;

    String machineName = null;
    String GROUP_NAME;

    public JMSConnectionFactoryMonitor(String labelName, int labelType) {
        this.name = labelName;
        this.type = labelType;
    }

    /**
     * Entry form: the caller supplies the type, which replaces the default, and the index that
     * getHowToGet turns into its single name, so 4 becomes "4".
     */
    public JMSConnectionFactoryMonitor(String engineName, String myName, int type, int index) {
        this.engineName = engineName;
        this.name = myName;
        this.type = type;
        this.indexID = index;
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

    /**
     * Returns null only for the label type; any other type gets a locator, including a node built
     * with the label constructor and a different labelType, whose engineName is null.
     */
    public HowToGet getHowToGet() {
        if (type == WIOParameters.CONTEXT_TYPE_JMS_CONNECTION_FACTORY_LABEL)
            return null;

        String[] names = {String.valueOf(indexID)};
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
