/*
 * Monitors one remote EJB engine for the admin tool: it finds the engine's controller over JNDI,
 * snapshots its EJBInfo once, and builds a child tree of EJBModuleMonitor objects, each holding
 * EJBBeanMonitor objects. getAdminMonitor walks that child tree by names from a HowToGet.
 * getMonitorObject instead reads the stored EJBInfo snapshot and renders XMLTree reports at
 * engine, module or container level. execCommand calls lookup() again before sending a module
 * command, so a dropped controller is looked up anew. The running flag is decided once at
 * construction, combining lookup success with EngineStatusDB, and is written back to
 * EngineStatusDB.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.ejb.ejbserver.EJBServerController;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.ejbserver.containerinfo.EJBInfo;
import jeus.ejb.ejbserver.containerinfo.EJBModuleInfo;
import jeus.ejb.ejbserver.containerinfo.StatefulSessionContainerInfo;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.EngineController;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admin.AdminControlManager;
import jeus.tool.manager.admindb.EngineStatusDB;

public class EJBEngineMonitor implements AdminMonitor {
    /**
     * Monitor type code for an engine; getHowToGet places it in both the first and third
     * positions, and EJBModuleMonitor uses the same value 2 as its parent's type.
     */
    int type = 2;
    String name;

    /**
     * Cached after the first successful lookup(); while non-null, lookup() returns at once without
     * touching JNDI.
     */
    EngineController controller = null;
    /**
     * Snapshot taken once in the constructor; reports built later reflect that moment, not live
     * values.
     */
    EJBInfo ejbInfo = null;
    /**
     * Set only by the constructors; true only when the controller was found, EJBInfo was read and
     * EngineStatusDB also reports the engine running.
     */
    boolean status = false;
    /**
     * Holds EJBModuleMonitor instances only; getAdminMonitor casts each element to that type.
     */
    Vector childMonitors = new Vector();

    /**
     * Kept so the next lookup() can close the previous context before opening a new one.
     */
    InitialContext ctx = null;
    String machineName;
    String GROUP_NAME;

    /**
     * nodeName becomes the JNDI provider URL used by lookup(). If no controller is found, this
     * records the engine as not running in EngineStatusDB and returns.
     */
    public EJBEngineMonitor(String nodeName, String name) {
        // The Korean comment inside lookup() says it points at each machine's admin main JNDI;
        // machineName is what selects that machine.
        this.machineName = nodeName;
        this.name = name;

        try {
            lookup();
            if (controller==null) {
                status = false;
                EngineStatusDB.setStatus(name, status);
                return;
            }
            // The cast assumes the name resolves to an EJB engine; any other controller type
            // throws ClassCastException, which the catch below turns into a stopped monitor.
            ejbInfo = ((EJBServerController)controller).getEJBInfo();
            status = true;
            // The tree is built while status is true, so children exist even if the EngineStatusDB
            // check below later flips status to false.
            makeMonitorTree();
        } catch (Exception ex) {
            ex.printStackTrace();
            status = false;
            controller = null;
            ejbInfo = null;
        }

        // register to EngineStatusDB
        if (status && !EngineStatusDB.isRunning(name)) {
            status = false;
        }
        EngineStatusDB.setStatus(name, status);
    }

    /**
     * Leaves machineName null, so lookup() uses the currently connected system host as the
     * provider URL; otherwise the same steps as the two-argument constructor.
     */
    public EJBEngineMonitor(String name) {
        this.name = name;

        try {
            lookup();
            if (controller==null) {
                status = false;
                EngineStatusDB.setStatus(name, status);
                return;
            }
            ejbInfo = ((EJBServerController)controller).getEJBInfo();
            status = true;
            makeMonitorTree();
        } catch (Exception ex) {
            ex.printStackTrace();
            status = false;
            controller = null;
            ejbInfo = null;
        }

        // register to EngineStatusDB
        if (status && !EngineStatusDB.isRunning(name)) {
            status = false;
        }
        EngineStatusDB.setStatus(name, status);
    }

    /**
     * Resolves a HowToGet to this engine, one of its modules, or one bean inside a module,
     * matching on names[0] and names[1]. A module request whose name is not found falls past the
     * bean branch, since the type differs, and returns null.
     */
    public AdminMonitor getAdminMonitor(HowToGet thisway) {
        int type = thisway.getMyType();

        if (type==WIOParameters.CONTEXT_TYPE_EJB_ENGINE)
            return this;

        if (type==WIOParameters.CONTEXT_TYPE_EJB_MODULE) {
            String[] names = thisway.getMyNames();
            if (names==null || names.length<1)
                return null;
            String moduleName = names[0];
            if (childMonitors==null)
                return null;
            for (int i=0; i<childMonitors.size(); i++) {
                EJBModuleMonitor emMonitor = (EJBModuleMonitor)childMonitors.get(i);
                if (emMonitor.getName().equals(moduleName)) {
                    return emMonitor;
                }
            }
        }
        if (type==WIOParameters.CONTEXT_TYPE_EJB_BEAN) {
            String[] names = thisway.getMyNames();

            if (names==null || names.length<2)
                return null;

            String moduleName = names[0];
            String beanNam = names[1];

            // Only the first module with a matching name is searched for the bean; if the bean is
            // not there, the loop moves on to any later module with the same name.
            for (int i=0; i<childMonitors.size(); i++) {
                EJBModuleMonitor bMonitor = (EJBModuleMonitor)childMonitors.get(i);
                if (bMonitor.getName().equals(moduleName)) {
                    Enumeration beanEnum = bMonitor.elements();
                    while (beanEnum.hasMoreElements()) {
                        EJBBeanMonitor beanMonitor = (EJBBeanMonitor)beanEnum.nextElement();
                        if (beanMonitor.getName().equals(beanNam)) {
                            return beanMonitor;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds one EJBModuleMonitor per module in ejbInfo. The vector is never cleared here, so each
     * call adds another full set; the constructors call it once.
     */
    public void makeMonitorTree() {
        EJBModuleInfo[] ejbModules;
        if (!status)
            return;
        if (ejbInfo==null)
            return;
        ejbModules = ejbInfo.getEJBModuleInfo();
        for (int i=0; i<ejbModules.length; i++) {
            String moduleName = ejbModules[i].getModuleName();
            EJBModuleMonitor moduleMonitor = new EJBModuleMonitor(name, moduleName, ejbModules[i]);
            childMonitors.add(moduleMonitor);
        }
    }

    /**
     * Sets controller from a JNDI lookup of the engine name. Every failure is swallowed, so
     * callers must test controller for null afterwards, as the constructors and execCommand do.
     */
    public void lookup()
            throws Exception {

        if (controller != null)
            return;

        try {
            Properties props = new Properties();
            try {
                // If the system property is unset, the JEUS factory is used and the provider URL
                // is still set below.
                if (!"jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial"))) {
                    props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
                }
                // 각 machine의 admin main jndi을 바라보도록 한다.
                if (machineName ==null ) {
                    // nodename is not specified
                    props.put("java.naming.provider.url", WIOParameters.CONNECTED_SYSTEM_HOST_ID());
                } else {
                    props.put("java.naming.provider.url", machineName);
                }
            } catch (Throwable t) {
                // If building the properties throws, for example from the connected-host call,
                // only the factory is set and the provider URL comes from the default environment.
                props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
            }
            // Closing the old context first means at most one context from this monitor stays
            // open.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (Exception ce) {}
            }
            ctx = new InitialContext(props);
            controller = (EngineController)ctx.lookup(name);
        } catch (NameNotFoundException e) {

        // for reconnecting, try again
        } catch (Exception e) {

            // A naming-server error gives up without the reconnect attempt below.
            if (e instanceof NamingServerException) {
                controller = null;
                return;
            }

            try {
                if (ctx!=null) {
                    try {
                        ctx.close();
                        // Stops the local naming client before the retry, so the next
                        // InitialContext starts a fresh connection.
                        JNSLocal.stop();
                        ctx = null;
                    } catch (Exception eee) {}
                }

                // The retry uses no explicit properties, so standard JNDI takes factory and URL
                // from system properties or resource files, not from machineName.
                ctx = new InitialContext();
                if (ctx==null) {
                    controller = null;
                } else {
                    controller = (EngineController)ctx.lookup(name);
                }
            } catch (NameNotFoundException ee) {
            } catch (Exception ee) {
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Reflects the state at construction only; later lookups or commands do not change it.
     */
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
        // Engine address: its type, its name, the same type code again, and no further names.
        return new HowToGet(type, name, 2, null);
    }

    /**
     * Maps container type codes 0 to 4 to readable names; any other code, such as 7, also yields
     * "Stateless Session Bean".
     */
    public String getContainerType(int type) {
        if (type == 0)
            return "Stateless Session Bean";
        if (type == 1)
            return "Stateful Session Bean";
        if (type == 2)
            return "Bean-Managed Entity Bean";
        if (type == 3)
            return "Container-Managed Entity Bean";
        if (type == 4)
            return "Message-Driven Bean";

        return "Stateless Session Bean";
    }

    /**
     * Builds the engine summary report. It holds status OFF alone when there is no snapshot or the
     * monitor is not working, and otherwise ON plus memory figures and one container-info element
     * per container.
     */
    public XMLTree generateXMLTree(EJBInfo ejbInfo) {
        XMLTree ejbEngineTree = new XMLTree("ejb-engine-monitor");

        XMLTree statusTree = new XMLTree("status");
        ejbEngineTree.addElement(statusTree);

        if (ejbInfo==null || !isWorking()) {
            statusTree.setValue("OFF");
            return ejbEngineTree;
        }

        statusTree.setValue("ON");

        XMLUtil.constructSubtree(ejbEngineTree, "total-memory", String.valueOf(ejbInfo.getTotalMemory()));
        XMLUtil.constructSubtree(ejbEngineTree, "free-memory", String.valueOf(ejbInfo.getFreeMemory()));

        // Derived rather than reported: total 512 and free 200 give 312 in use.
        long useMemory = ejbInfo.getTotalMemory() - ejbInfo.getFreeMemory();
        XMLUtil.constructSubtree(ejbEngineTree, "use-memory", String.valueOf(useMemory));

        EJBModuleInfo[] moduleInfos = ejbInfo.getEJBModuleInfo();
        for (int i=0; moduleInfos!=null && i<moduleInfos.length; i++) {
            EJBModuleInfo myModuleInfo = moduleInfos[i];
            // Container elements from every module go directly under the engine root, each tagged
            // with its module-name, not grouped under a module element.
            ejbEngineTree.addElements(getTreesFromModuleInfo(myModuleInfo));
        }

        return ejbEngineTree;
    }


    /**
     * Returns one short container-info tree per container. A module with no container array still
     * yields one tree holding only module-name; a null module yields an empty vector.
     */
    public Vector getTreesFromModuleInfo(EJBModuleInfo myModuleInfo) {
        Vector moduleList = new Vector();

        if (myModuleInfo==null)
            return moduleList;

        String moduleName = myModuleInfo.getModuleName();
        ContainerInfo[] containerInfos = myModuleInfo.getContainerInfo();
        if (containerInfos == null) {
            moduleList.add(getTreeFromBean(null, moduleName));
            return moduleList;
        }

        for (int i=0; i<containerInfos.length; i++)
            moduleList.add(getTreeFromBean(containerInfos[i], moduleName));

        return moduleList;
    }


    /**
     * Short form: module name, container name, type, status and the two connection counts. With a
     * null container only module-name is filled in.
     */
    public XMLTree getTreeFromBean(ContainerInfo myContainerInfo, String moduleName) {
        XMLTree containerInfoTree = new XMLTree("container-info");
        XMLUtil.constructSubtree(containerInfoTree, "module-name", moduleName);

        if (myContainerInfo == null) {
            return containerInfoTree;
        }

        XMLUtil.constructSubtree(containerInfoTree, "container-name", myContainerInfo.getContainerName());
        XMLUtil.constructSubtree(containerInfoTree, "container-type", getContainerType(myContainerInfo.getContainerType()));
        String running = "OFF";
        if (myContainerInfo.isRunning()) running = "ON";
        XMLUtil.constructSubtree(containerInfoTree, "status", running);
        XMLUtil.constructSubtree(containerInfoTree, "pooled-connection", String.valueOf(myContainerInfo.getPooledConnect()));
        XMLUtil.constructSubtree(containerInfoTree, "active-connection", String.valueOf(myContainerInfo.getActiveConnect()));

        return containerInfoTree;
    }


    /**
     * Full form adds request, bean and thread counts. The passivation, auto-removal and
     * file-DB-size fields exist only for stateful session containers; other containers get "not
     * avail" so every tree has the same elements.
     */
    public XMLTree getContainerInfoFullTree(ContainerInfo myContainerInfo) {
        XMLTree containerInfoTree = new XMLTree("container-info");
        XMLUtil.constructSubtree(containerInfoTree, "container-name", myContainerInfo.getContainerName());
        XMLUtil.constructSubtree(containerInfoTree, "container-type", getContainerType(myContainerInfo.getContainerType()));
        String running = "OFF";
        if (myContainerInfo.isRunning()) running = "ON";
        XMLUtil.constructSubtree(containerInfoTree, "status", running);
        XMLUtil.constructSubtree(containerInfoTree, "pooled-connection", String.valueOf(myContainerInfo.getPooledConnect()));
        XMLUtil.constructSubtree(containerInfoTree, "active-connection", String.valueOf(myContainerInfo.getActiveConnect()));
        XMLUtil.constructSubtree(containerInfoTree, "request", String.valueOf(myContainerInfo.getRequest()));
        XMLUtil.constructSubtree(containerInfoTree, "pooled-ejb", String.valueOf(myContainerInfo.getPooledEJBBean()));
        XMLUtil.constructSubtree(containerInfoTree, "active-ejb", String.valueOf(myContainerInfo.getActiveEJBBean()));
        XMLUtil.constructSubtree(containerInfoTree, "pooled-thread", String.valueOf(myContainerInfo.getPooledThread()));
        XMLUtil.constructSubtree(containerInfoTree, "active-thread", String.valueOf(myContainerInfo.getActiveThread()));

        if (myContainerInfo instanceof StatefulSessionContainerInfo) {
            StatefulSessionContainerInfo ssInfo = (StatefulSessionContainerInfo)myContainerInfo;
            XMLUtil.constructSubtree(containerInfoTree, "passivation", String.valueOf(ssInfo.getPassivation()));
            XMLUtil.constructSubtree(containerInfoTree, "auto-removal", String.valueOf(ssInfo.getAutoRemoval()));
            XMLUtil.constructSubtree(containerInfoTree, "file-db-size", String.valueOf(ssInfo.getFileDBSize()));
        } else {
            XMLUtil.constructSubtree(containerInfoTree, "passivation", "not avail");
            XMLUtil.constructSubtree(containerInfoTree, "auto-removal", "not avail");
            XMLUtil.constructSubtree(containerInfoTree, "file-db-size", "not avail");
        }

        return containerInfoTree;
    }


    /**
     * Full per-module report; a null module gives an empty ejb-module-monitor element, and a
     * module with no container array gives one holding only module-name.
     */
    public XMLTree getModuleInfoFullTree(EJBModuleInfo myModuleInfo) {
        XMLTree moduleInfoTree = new XMLTree("ejb-module-monitor");

        if (myModuleInfo==null)
            return moduleInfoTree;

        XMLUtil.constructSubtree(moduleInfoTree, "module-name", myModuleInfo.getModuleName());
        ContainerInfo[] containerInfos = myModuleInfo.getContainerInfo();
        if (containerInfos == null) {
            return moduleInfoTree;
        }

        for (int i=0; i<containerInfos.length; i++) {
            ContainerInfo myContainerInfo = containerInfos[i];
            moduleInfoTree.addElement(getContainerInfoFullTree(myContainerInfo));
        }

        return moduleInfoTree;
    }

    /**
     * Same as asking at engine level: the summary tree from the stored snapshot.
     */
    public Object getMonitorObject() {
        return generateXMLTree(ejbInfo);
    }

    /**
     * Renders a report for the level named in the HowToGet, reading the EJBInfo snapshot rather
     * than the child monitors. An unknown type or unmatched name returns null.
     */
    public Object getMonitorObject(HowToGet thisway) {
        int type = thisway.getMyType();

        if (type==WIOParameters.CONTEXT_TYPE_EJB_ENGINE) {
            return generateXMLTree(ejbInfo);
        }

        if (type==WIOParameters.CONTEXT_TYPE_EJB_MODULE) {

            String[] names = thisway.getMyNames();
            if (names==null || names.length<1)
                return null;
            String moduleName = names[0];

            EJBModuleInfo[] moduleInfo = ejbInfo.getEJBModuleInfo();
            for (int i=0; i<moduleInfo.length; i++) {
                if (moduleInfo[i].getModuleName().equals(moduleName)) {
                    return getModuleInfoFullTree(moduleInfo[i]);
                }
            }
        }

        if (type==WIOParameters.CONTEXT_TYPE_EJB_BEAN) {
            // 파라미터에서 모두 가져온다.
            String[] names = thisway.getMyNames();

            if (names==null || names.length<2)
                return null;

            String moduleName = names[0];
            String beanName = names[1];

            EJBModuleInfo foundModule;
            ContainerInfo foundInfo;
            EJBModuleInfo[] moduleInfo = ejbInfo.getEJBModuleInfo();

            // Modules and containers whose names are null are skipped instead of compared, and the
            // first container name match in the first matching module wins.
            for (int i=0; moduleInfo!=null && i<moduleInfo.length; i++) {
                if (moduleInfo[i].getModuleName()!=null && moduleInfo[i].getModuleName().equals(moduleName)) {
                    foundModule = moduleInfo[i];
                    ContainerInfo[] beanInfo = foundModule.getContainerInfo();
                    for (int j=0; beanInfo!=null && j<beanInfo.length; j++) {
                        if (beanInfo[j].getContainerName()!=null && beanInfo[j].getContainerName().equals(beanName)) {
                            foundInfo = beanInfo[j];
                            return getContainerInfoFullTree(foundInfo);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends one module command to the engine. lookup() runs first so a missing controller is
     * looked up again, and the call fails with an exception when that does not succeed.
     * Unrecognized commands do nothing.
     */
    public void execCommand(String cmd, String moduleName)
        throws Exception {

        lookup();
        if (controller == null) {
            throw new Exception("Connection to " + name + " is closed, command can't be performed");
        }

        if (cmd.equals(AdminControlManager.RESUME)) {
            ((EJBServerController)controller).resume(moduleName);
        } else if (cmd.equals(AdminControlManager.SUSPEND)) {
            ((EJBServerController)controller).suspend(moduleName);
        } else if (cmd.equals(AdminControlManager.RELOAD)) {
            ((EJBServerController)controller).reload(moduleName, WIOParameters.IS_EJB_RELOAD_FAST);
        } else if (cmd.equals(AdminControlManager.UNDEPLOY)) {
            ((EJBServerController)controller).undeploy(moduleName, false);
        }
    }


    public String getMachineName() {
        return machineName;
    }

    /**
     * Changing the machine affects only a later lookup() that runs while controller is still null,
     * since a cached controller short-circuits it.
     */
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
