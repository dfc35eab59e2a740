/*
 * Represents one EJB module under an engine monitor: at construction it creates one EJBBeanMonitor
 * per container in the module's info, and EJBEngineMonitor walks these through elements() to find
 * beans by name. It always reports itself working and supplies no report of its own; both
 * getMonitorObject variants return null, and the engine monitor builds module reports instead.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Vector;

import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;

public class EJBModuleMonitor implements AdminMonitor {
    /**
     * Module type code, placed after the parent engine's code 2 in getHowToGet.
     */
    int type = 300;
    String name;
    String engineName;
    EJBModuleInfo moduleInfo;
    Vector childMonitors = new Vector();

    String machineName;
    String GROUP_NAME;

    public EJBModuleMonitor(String engineName, String name, EJBModuleInfo moduleInfo) {
        this.engineName = engineName;
        this.name = name;
        this.moduleInfo = moduleInfo;
        makeMonitorTree();
    }

    /**
     * Runs once from the constructor and appends without clearing; a null moduleInfo leaves no
     * children.
     */
    public void makeMonitorTree() {
        ContainerInfo[] containerInfo;
        if (moduleInfo==null)
            return;

        containerInfo = moduleInfo.getContainerInfo();
        for (int i=0; i<containerInfo.length; i++) {
            String containerName = containerInfo[i].getContainerName();
            EJBBeanMonitor beanMonitor = new EJBBeanMonitor(engineName, name, containerName, containerInfo[i]);
            childMonitors.add(beanMonitor);
        }
    }

    /**
     * Always true, whatever the parent engine's status.
     */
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

    /**
     * Address of this module: the engine type 2, the engine name, this type, and a one-element
     * name array holding the module name.
     */
    public HowToGet getHowToGet() {
        String[] names = new String[1];
        names[0] = name;
        return new HowToGet(2, engineName, type, names);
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
