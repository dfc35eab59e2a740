/*
 * Resolves an engine container's controller through JNDI, takes a snapshot of its engine list, VM
 * memory figures, connection pool info and connector info, and serves them to an admin tool as XML
 * trees and child monitors. A constructor calls lookup, fetches the snapshot and records the
 * running flag in EngineContainerStatusDB. When the container is running, it also builds CP Group
 * and CM Group label children through makeMonitorTree. makeBackupEngineTree can later append
 * per-engine monitors taken from WIOMonitorManager. The XML methods read only the snapshot taken
 * at construction, while updateCP, controlCP and controlCM send commands through the cached
 * controller.
 */
package jeus.tool.manager.monitor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.connector.CMInfo;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.enginecontainer.EngineContainerController;
import jeus.server.enginecontainer.VMInfo;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admin.AdminControlManager;
import jeus.tool.manager.admindb.EngineContainerStatusDB;

public class EngineContainerMonitor implements AdminMonitor {
    String name;
    /**
     * Reported by getType and passed as both type arguments of getHowToGet; the number is used as
     * it stands.
     */
    int type = 9;
    /**
     * Source of the per-engine monitors that makeBackupEngineTree attaches; generateXMLTree makes
     * its own fresh manager instead.
     */
    WIOMonitorManager repository = new WIOMonitorManager();

    /**
     * Resolved once by lookup and then reused; null means the container could not be reached, and
     * the update and control methods then throw.
     */
    EngineContainerController controller = null;
    /**
     * This field and the next three are a snapshot taken once in the constructor and never
     * refreshed, so every XML report shows the container as it was at construction.
     */
    Vector engineList;
    CPInfo[] cpInfos;
    CMInfo[] cmInfos;
    VMInfo memoryInfo;

    /**
     * Children returned by elements: the CP Group and CM Group labels added by the constructor
     * come first, then any engine monitors appended by makeBackupEngineTree.
     */
    Vector childMonitors = new Vector();

    /**
     * True only after the controller was found and every snapshot call succeeded.
     */
    boolean status = false;
    InitialContext ctx = null;
    /**
     * Becomes the JNDI provider URL in lookup; when null, lookup falls back to the connected
     * system host.
     */
    String machineName = null;

    String GROUP_NAME;

    /**
     * Stores the machine name before calling lookup, because lookup uses it to choose the provider
     * URL.
     */
    public EngineContainerMonitor(String machineName, String name) {
        this.machineName = machineName;
        this.name = name;

        try {
            lookup();
            // A container with no bound controller is recorded as not running before returning.
            if (controller == null) {
                status = false;
                EngineContainerStatusDB.setStatus(name, status);
                return;
            }

            // The snapshot calls come after the null check, and any exception they throw lands in
            // the catch below.
            engineList = controller.getEngineList();
            memoryInfo = controller.getVMInfo();
            cpInfos = controller.getCPInfo();
            cmInfos = controller.getCMInfo();

            // Status must be set before makeMonitorTree, because that method returns at once while
            // status is false.
            status = true;		// engine is running.
            makeMonitorTree();
        } catch (Exception ex) {
            // Every snapshot field is cleared so that a partial fetch is not kept, for example
            // engineList read but getVMInfo failing; generateXMLTree then reports OFF because
            // engineList is null.
            status = false;
            controller = null;
            engineList = null;
            memoryInfo = null;
            cpInfos = null;
            cmInfos = null;
        }

        // Reached on both success and failure, so the status DB gets the outcome of this
        // construction either way.
        EngineContainerStatusDB.setStatus(name, status);
    }

    /**
     * Same steps as the two-argument constructor, but machineName is still null, so lookup targets
     * the connected system host; a later setMachineName only changes what is passed on to
     * children.
     */
    public EngineContainerMonitor(String name) {
        this.name = name;

        try {
            lookup();
            if (controller == null) {
                status = false;
                EngineContainerStatusDB.setStatus(name, status);
                return;
            }

            engineList = controller.getEngineList();
            memoryInfo = controller.getVMInfo();
            cpInfos = controller.getCPInfo();
            cmInfos = controller.getCMInfo();

            status = true;		// engine is running.
            makeMonitorTree();
        } catch (Exception ex) {
            status = false;
            controller = null;
            engineList = null;
            memoryInfo = null;
            cpInfos = null;
            cmInfos = null;
        }

        EngineContainerStatusDB.setStatus(name, status);
    }

    /**
     * Builds the label subtrees for pools and connectors. Each child gets the container name, its
     * own name and its array position as a string, so the third pool gets "2". A null or empty
     * array adds no label, and a second call would append duplicate labels because childMonitors
     * is never cleared.
     */
    public void makeMonitorTree() {
        if (!status)
            return;

        // CP Monitor Tree.
        if ((cpInfos != null) && (cpInfos.length > 0)) {
            LabelMonitor cpgroupLB = new LabelMonitor("CP Group", 201);
            for (int i = 0; i < cpInfos.length; i++) {
                CPInfo oneCP = cpInfos[i];
                String cpName = oneCP.getName();
                DBConnPoolJMonitor cpjMonitor = new DBConnPoolJMonitor(name, cpName,
                        String.valueOf(i), oneCP);
                cpgroupLB.addChild(cpjMonitor);
            }
            childMonitors.add(cpgroupLB);
        }

        // CM Monitor Tree.
        if ((cmInfos != null) && (cmInfos.length > 0)) {
            LabelMonitor cmgroupLB = new LabelMonitor("CM Group", 205);
            for (int i = 0; i < cmInfos.length; i++) {
                CMInfo oneCM = cmInfos[i];
                String cmName = oneCM.getName();
                ConnectorInfoMonitor cmMonitor = new ConnectorInfoMonitor(name, cmName,
                        String.valueOf(i), oneCM);
                cmgroupLB.addChild(cmMonitor);
            }
            childMonitors.add(cmgroupLB);
        }
    }

    /**
     * Appends a monitor for each engine whose kind can be read from its name, and the first
     * matching marker decides: "_ejb_" gives 2, "_servlet_" 4, "_jms_" 3 and "_ws_" 5. The marker
     * must not start the name because indexOf must exceed 0, so "c1_ejb_e1" matches at 2 and gets
     * type 2, while "_ejb_x" gets no type. Unlike makeMonitorTree, this method does not check
     * status.
     */
    public void makeBackupEngineTree() {
        if ((engineList != null) && (engineList.size() > 0)) {
            for (int i = 0; i < engineList.size(); i++) {
                String engineName = (String) engineList.get(i);
                int engineType = -1;

                // Any exception for one engine is swallowed by the empty catch, so the loop moves
                // on to the next name.
                try {
                    if (engineName.indexOf("_ejb_") > 0)
                        engineType = 2;
                    else if (engineName.indexOf("_servlet_") > 0)
                        engineType = 4;
                    else if (engineName.indexOf("_jms_") > 0)
                        engineType = 3;
                    else if (engineName.indexOf("_ws_") > 0)
                        engineType = 5;

                    if (engineType != -1) {
                        AdminMonitor engineMonitor = (AdminMonitor) repository.getMonitor(engineType, engineName);
                        // Engines the repository has no monitor for are skipped rather than added
                        // as null children.
                        if (engineMonitor == null)
                            continue;
                        childMonitors.add(engineMonitor);
                        // The engine monitor takes on this container's machine and group, so
                        // setMachineName and setGroupName must be called before this method, as
                        // EngineGroupMonitor does.
                        engineMonitor.setMachineName(machineName);
                        engineMonitor.setGroupName(GROUP_NAME);
                    }
                } catch (Exception e) {
                }
            }
        }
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
        return new HowToGet(type, name, type, null);
    }

    /**
     * Renders one pool as a cpj-monitor element, and a null pool yields the bare element with no
     * children. The local status string hides the running-flag field and reflects only the pool's
     * own isWorking.
     */
    public XMLTree generateCPJTree(CPInfo cpinfo) {
        XMLTree cpjTree = new XMLTree("cpj-monitor");

        if (cpinfo == null) return cpjTree;
        XMLUtil.constructSubtree(cpjTree, "name", cpinfo.getName());
        String status = "OFF";
        if (cpinfo.isWorking())
            status = "ON";
        XMLUtil.constructSubtree(cpjTree, "status", status);
        XMLTree poolingTree = new XMLTree("pooling");
        XMLUtil.constructSubtree(poolingTree, "min", String.valueOf(cpinfo.getMin()));
        XMLUtil.constructSubtree(poolingTree, "max", String.valueOf(cpinfo.getMax()));
        XMLUtil.constructSubtree(poolingTree, "step", String.valueOf(cpinfo.getStep()));
        XMLUtil.constructSubtree(poolingTree, "period", String.valueOf(cpinfo.getResizingPeriod()));
        cpjTree.addElement(poolingTree);
        XMLUtil.constructSubtree(cpjTree, "pooled-connection", String.valueOf(cpinfo.getSize()));
        XMLUtil.constructSubtree(cpjTree, "idle-connection", String.valueOf(cpinfo.getIdle()));
        XMLUtil.constructSubtree(cpjTree, "wait-free-connection", String.valueOf(cpinfo.isWaiting()));
        XMLUtil.constructSubtree(cpjTree, "wait-time", String.valueOf(cpinfo.getWaitingTime()));

        return cpjTree;
    }

    /**
     * Same layout as generateCPJTree but under cm-monitor, and the pooling subtree carries only
     * max and period; a null input yields an empty element.
     */
    public XMLTree generateCMTree(CMInfo cminfo) {
        XMLTree cmTree = new XMLTree("cm-monitor");

        if (cminfo == null) return cmTree;
        XMLUtil.constructSubtree(cmTree, "name", cminfo.getName());
        String status = "OFF";
        if (cminfo.isWorking())
            status = "ON";
        XMLUtil.constructSubtree(cmTree, "status", status);
        XMLTree poolingTree = new XMLTree("pooling");
        XMLUtil.constructSubtree(poolingTree, "max", String.valueOf(cminfo.getMax()));
        XMLUtil.constructSubtree(poolingTree, "period", String.valueOf(cminfo.getResizingPeriod()));
        cmTree.addElement(poolingTree);
        XMLUtil.constructSubtree(cmTree, "pooled-connection", String.valueOf(cminfo.getSize()));
        XMLUtil.constructSubtree(cmTree, "idle-connection", String.valueOf(cminfo.getIdle()));
        XMLUtil.constructSubtree(cmTree, "wait-free-connection", String.valueOf(cminfo.isWaiting()));
        XMLUtil.constructSubtree(cmTree, "wait-time", String.valueOf(cminfo.getWaitingTime()));

        return cmTree;
    }

    /**
     * Builds the container report from the snapshot. Used memory is total minus free, so total 512
     * and free 128 give 384, and without VM info both figures stay 0. When running, the tree holds
     * status ON, one element per pool, one per connector, one engine-info per engine and then the
     * two memory totals; otherwise it holds only status OFF.
     */
    public XMLTree generateXMLTree() {
        long useMemSum = 0;
        long totalMemSum = 0;

        if (memoryInfo != null) {
            useMemSum = memoryInfo.getTotalMemory() - memoryInfo.getFreeMemory();
            totalMemSum = memoryInfo.getTotalMemory();
        }

        XMLTree containerTree = new XMLTree("engine-container-monitor");
        XMLTree statusTree = new XMLTree("status");
        containerTree.addElement(statusTree);

        if ((engineList != null) && isWorking()) {
            statusTree.setValue("ON");

            // encode cp and cm info.
            if (cpInfos != null) {
                for (int k = 0; k < cpInfos.length; k++) {
                    CPInfo myInfo = cpInfos[k];
                    XMLTree cpjTree = generateCPJTree(myInfo);
                    containerTree.addElement(cpjTree);
                }
            }

            if (cmInfos != null) {
                for (int k = 0; k < cmInfos.length; k++) {
                    CMInfo cmInfo = cmInfos[k];
                    XMLTree cmTree = generateCMTree(cmInfo);
                    containerTree.addElement(cmTree);
                }
            }

            // A fresh manager is made on each call, unlike the repository field used by
            // makeBackupEngineTree.
            WIOMonitorManager monitorManager = new WIOMonitorManager();
            Enumeration engineEnum = engineList.elements();

            while (engineEnum.hasMoreElements()) {
                XMLTree engineInfoTree = new XMLTree("engine-info");

                String engineName = (String) engineEnum.nextElement();
                XMLUtil.constructSubtree(engineInfoTree, "engine-name", engineName);

                // Here each check overwrites the one before, so the last matching marker wins and
                // a name holding both "_ejb_" and "_ws_" gets 5. A name with no marker keeps -1
                // and is still passed to getMonitor.
                int monitorType = -1;
                if (engineName.indexOf("_ejb_") > 0) {
                    monitorType = 2;
                }
                if (engineName.indexOf("_jms_") > 0) {
                    monitorType = 3;
                }
                if (engineName.indexOf("_servlet_") > 0) {
                    monitorType = 4;
                }
                if (engineName.indexOf("_ws_") > 0) {
                    monitorType = 5;
                }

                AdminMonitor monitor = (AdminMonitor) monitorManager.getMonitor(monitorType, engineName);
                if (monitor == null) {
                    XMLUtil.constructSubtree(engineInfoTree, "status", "not avail");
                    XMLUtil.constructSubtree(engineInfoTree, "total-memory", "not avail");
                    XMLUtil.constructSubtree(engineInfoTree, "use-memory", "not avail");

                    containerTree.addElement(engineInfoTree);

                } else {
                    XMLTree monitorTree = (XMLTree) monitor.getMonitorObject();
                    // A monitor that yields no tree is reported the same way as a missing monitor.
                    if (monitorTree == null) {
                        XMLUtil.constructSubtree(engineInfoTree, "status", "not avail");
                        XMLUtil.constructSubtree(engineInfoTree, "total-memory", "not avail");
                        XMLUtil.constructSubtree(engineInfoTree, "use-memory", "not avail");

                        containerTree.addElement(engineInfoTree);
                    } else {
                        String status = XMLUtil.getSubtreeValue(monitorTree, "status");
                        if (status == null) {
                            status = "not avail";
                        }
                        String totalMem = XMLUtil.getSubtreeValue(monitorTree, "total-memory");
                        // Type 5 engines report a missing memory figure as "no info", and all
                        // other types report "not avail".
                        if (totalMem == null) {
                            if (monitorType == 5) {
                                totalMem = "no info";
                            } else {
                                totalMem = "not avail";
                            }
                        }
                        String useMem = XMLUtil.getSubtreeValue(monitorTree, "use-memory");
                        if (useMem == null) {
                            if (monitorType == 5) {
                                useMem = "no info";
                            } else {
                                useMem = "not avail";
                            }
                        }
                        XMLUtil.constructSubtree(engineInfoTree, "status", status);
                        XMLUtil.constructSubtree(engineInfoTree, "total-memory", totalMem);
                        XMLUtil.constructSubtree(engineInfoTree, "use-memory", useMem);

                        containerTree.addElement(engineInfoTree);
                    }
                }
            }

            // print memory info.
            XMLUtil.constructSubtree(containerTree, "total-memory", String.valueOf(totalMemSum));
            XMLUtil.constructSubtree(containerTree, "use-memory", String.valueOf(useMemSum));

            return containerTree;

        } else     // engine list is null or container not working. (Offline)
        {
            statusTree.setValue("OFF");
            return containerTree;
        }
    }

    public Object getMonitorObject() {
        return generateXMLTree();
    }

    /**
     * Dispatches on the requested type. For pool and connector requests, names[0] is parsed as a
     * position in cpInfos or cmInfos, the same numbering makeMonitorTree gives with
     * String.valueOf(i), so "1" selects the second pool. An index at or past the array length
     * falls through to the final null, as does any other type.
     */
    public Object getMonitorObject(HowToGet thisway) {

        // parse the way. and return appropriate monitor info.
        int type = thisway.getMyType();

        if (type == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_J) {
            String[] names = thisway.getMyNames();
            if ((names == null) || (names.length < 1))
                return null;

            String cpIndex = names[0];
            int index = Integer.parseInt(cpIndex);
            if ((cpInfos != null) && (cpInfos.length > index)) {
                CPInfo cpinfo = cpInfos[index];
                return generateCPJTree(cpinfo);
            }
        }

        if (type == WIOParameters.CONTEXT_TYPE_CONNECTOR_INFO) {
            String[] names = thisway.getMyNames();
            if ((names == null) || (names.length < 1))
                return null;

            String cmIndex = names[0];
            int index = Integer.parseInt(cmIndex);

            if ((cmInfos != null) && (cmInfos.length > index)) {
                CMInfo cminfo = cmInfos[index];
                return generateCMTree(cminfo);
            }
        }

        if (type == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
            return generateXMLTree();
        }

        return null;
    }

    /**
     * Resolves the controller from JNDI only when none is cached, so calls after a success do no
     * work. The first attempt uses explicit properties. A name-not-found prints a message and does
     * not retry, while a naming server error gives up at once and skips the final reset.
     */
    public void lookup() throws Exception {
        if (controller == null) {
            try {
                Properties props = new Properties();

                try {
                    // A JNS factory already set as a system property is kept. If the property is
                    // unset, the JEUS factory is used.
                    if (!("jeus.jndi.JNSContextFactory".equals(System.getProperty("java.naming.factory.initial")))) {
                        props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
                    }

                    // When machineName is set it becomes the provider URL; otherwise the connected
                    // system host is used.
                    if (machineName != null)
                        props.put("java.naming.provider.url", machineName);
                    else
                        props.put("java.naming.provider.url", WIOParameters.CONNECTED_SYSTEM_HOST_ID());
                } catch (Throwable t) {
                    // If reading the system property or the host id throws, only the factory is
                    // set and the provider URL is left to the defaults.
                    props.put("java.naming.factory.initial", "jeus.jndi.JEUSContextFactory");
                }

                ctx = new InitialContext(props);
                controller = (EngineContainerController) ctx.lookup(this.name);
            } catch (NameNotFoundException e) {
                System.out.println("Cannot find engine [" + name + "]");
            } catch (Exception e) {
                if (e instanceof NamingServerException) {
                    controller = null;
                    return;
                }
                // retry with a fresh default context
                try {
                    try {
                        // The earlier context and the local naming service are shut down before
                        // the retry, and failures there are ignored so the retry still runs.
                        if (ctx != null) {
                            ctx.close();
                            JNSLocal.stop();
                        }
                    } catch (Exception eee) {}

                    // The retry uses an InitialContext with no properties, so the factory and
                    // provider URL come from the environment.
                    ctx = new InitialContext();
                    controller = (EngineContainerController) ctx.lookup(this.name);
                } catch (NameNotFoundException ee) {
                    System.out.println("Cannot find engine [" + name + "]");
                } catch (Exception ee) {
                    System.out.println("Cannot connect to NameServer : " + ee);
                }
            }
        }

        // With no controller, the pool array is cleared so that later pool requests in
        // getMonitorObject find nothing.
        if (controller == null)
            cpInfos = null;
    }

    /**
     * Forwards a pool settings change to the live controller, or throws when lookup found none.
     */
    public void updateCP(String cpName, Hashtable updateInfo) throws Exception {
        if (controller == null)
            throw new Exception("FAIL : can't get CPInfo");

        controller.updateCP(cpName, updateInfo);
    }

    /**
     * Maps an AdminControlManager command to the matching pool call on the controller, and a
     * command matching none of the four constants does nothing. A null command throws
     * NullPointerException from equals.
     */
    public void controlCP(String command, String cpName) throws Exception {
        if (controller == null)
            throw new Exception("FAIL : can't get CPInfo");

        if (command.equals(AdminControlManager.ENABLE)) {
            controller.enableCP(cpName);
        } else if (command.equals(AdminControlManager.DISABLE)) {
            controller.disableCP(cpName);
        } else if (command.equals(AdminControlManager.SHRINK)) {
            controller.shrinkCP(cpName);
        } else if (command.equals(AdminControlManager.RESYNC)) {
            controller.resyncCP(cpName);
        }
    }

    /**
     * Connector counterpart of controlCP, with the same command mapping and the same silent
     * ignoring of unknown commands.
     */
    public void controlCM(String command, String cmName) throws Exception {
        if (controller == null)
            throw new Exception("FAIL : can't get CMInfo");

        if (command.equals(AdminControlManager.ENABLE)) {
            controller.enableCM(cmName);
        } else if (command.equals(AdminControlManager.DISABLE)) {
            controller.disableCM(cmName);
        } else if (command.equals(AdminControlManager.SHRINK)) {
            controller.shrinkCM(cmName);
        } else if (command.equals(AdminControlManager.RESYNC)) {
            controller.resyncCM(cmName);
        }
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
