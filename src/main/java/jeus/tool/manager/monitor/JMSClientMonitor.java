/*
 * Tree node for JMS client entries, built either as a label holding children added with add, or as
 * an item tied to an engine and a numeric index. Only items produce a HowToGet locator, and
 * neither form supplies monitor data itself.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.manager.WIOParameters;

public class JMSClientMonitor implements AdminMonitor {
    String name;
    int type = 501;
    String engineName;
    String indexValue;
    Vector childMonitors = new Vector();

    String machineName = null;
    String GROUP_NAME;

    /**
     * Label form: the given type replaces the default, and engineName and indexValue stay null.
     */
    public JMSClientMonitor(String labelName, int labelType) {
        this.name = labelName;
        this.type = labelType;
    }

    /**
     * Item form, which keeps the default type. A value that Long.parseLong rejects becomes "0",
     * including null or text such as "abc"; a value like "12" is kept as it is.
     */
    public JMSClientMonitor(String engineName, String myName, String val) {
        this.engineName = engineName;
        this.name = myName;

        // keep val only if it is numeric
        try {
            Long.parseLong(val);
            indexValue = val;
        } catch (NumberFormatException e) {
            indexValue = "0";
        }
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

    public Enumeration elements() {
        return childMonitors.elements();
    }

    public void add(AdminMonitor child) {
        childMonitors.add(child);
    }

    /**
     * Label nodes return null, while items pass the engine name, the type and the index as the
     * only name.
     */
    public HowToGet getHowToGet() {
        if (type == WIOParameters.CONTEXT_TYPE_JMS_CLIENT_LABEL)
            return null;

        String[] names = {String.valueOf(indexValue)};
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
