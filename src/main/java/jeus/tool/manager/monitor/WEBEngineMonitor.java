/*
 * Builds and serves a monitoring view of one web engine. The constructors look up the engine's
 * controller through JNDI and take one snapshot of the container log, static info, config info and
 * thread state. They then build child monitors, one per context group and one per DB connection
 * pool. getAdminMonitor walks those child monitors to find one by type and a path of names.
 * getMonitorObject turns the cached snapshot into XMLTree documents for the engine, a context
 * group, a context, a servlet or a pool. execCommand maps admin command strings to numeric codes
 * and forwards them to the container through the controller, looking it up again first when it is
 * null.
 */
package jeus.tool.manager.monitor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import jeus.jdbc.pool.DBConnectionPoolInfo;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.local.JNSLocal;
import jeus.server.EngineController;
import jeus.servlet.common.ConnectorInfo;
import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.ServletInfo;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.WebContainerAdminConstants;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerInfo;
import jeus.servlet.common.WebStaticInfo;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admin.AdminControlManager;
import jeus.tool.manager.admindb.EngineStatusDB;

/**
 * WEB Engine Monitor.
 * Builds monitor trees for the engine's context groups and connection pools
 * and forwards admin commands to the engine's web container.
 */
public class WEBEngineMonitor implements AdminMonitor, WebContainerAdminConstants {

    /**
     * Set to 4 by both constructors and returned by getType and getHowToGet.
     */
    int type;
    String name;

    EngineController controller = null;
    /**
     * True only when the snapshot was fetched without an exception and
     * EngineStatusDB.isRunning(name) also held at the end of construction. makeMonitorTree and
     * generateXMLTree both check it.
     */
    boolean status = false;
    /**
     * Snapshot from getContainerLog. It is null when the lookup or the fetch failed, and then
     * getMonitorObject gives an OFF tree at engine level and null at every other level.
     */
    WebContainerInfo containerInfo = null;
    ContextGroupInfo[] ctxGroupInfo = null;
    /**
     * Positions in this array are the pool indexes. makeMonitorTree hands each index to
     * DBConnPoolWMonitor as a string, and getMonitorObject parses it back.
     */
    DBConnectionPoolInfo[] dbPoolInfos = null;
    Hashtable threadStateInfo = null;
    WebContainerDescriptor configInfo = null;
    /**
     * Its getContextGroupInfo table maps a group name to a Hashtable, which maps a context name to
     * a ServletInfo[]. Context and servlet lookups in getMonitorObject depend on this shape.
     */
    WebStaticInfo staticInfo = null;

    /**
     * Holds WEBContextGroupMonitor entries first and DBConnPoolWMonitor entries after them, in
     * insertion order. Lookups filter the entries with instanceof.
     */
    Vector childMonitors = new Vector();
    /**
     * Kept after lookup. The retry path in lookup closes it and stops JNSLocal before it creates a
     * default context.
     */
    InitialContext ctx = null;

    /**
     * When non-null, lookup uses it as the JNDI PROVIDER_URL. Otherwise the connected system host
     * id is used.
     */
    String machineName;
    /**
     * Only setGroupName and getGroupName touch this field.
     */
    String GROUP_NAME;


    /**
     * Connects to the engine called name, using machineName as the provider URL, and takes the
     * snapshot. Any exception during lookup or fetch is printed and clears controller,
     * containerInfo, threadStateInfo, configInfo and staticInfo with status false. The object
     * still exists after that and reports OFF.
     */
    public WEBEngineMonitor(String machineName, String name) {
        this.machineName = machineName;
        this.type = 4;
        this.name = name;
        try {
            // lookup must run before any controller call. It can leave controller null without
            // throwing, because it catches naming failures itself, so the null check below is the
            // real failure test.
            lookup();
            // With no controller the constructor stores a false status in EngineStatusDB and
            // returns.
            if (controller == null) {
                status = false;
                EngineStatusDB.setStatus(name, status);
                return;
            }
            // The five ORs leave flags at 0x1F (31), with the five low bits all set. The value is
            // passed unchanged to getContainerLog.
            int flags = 0;
            flags |= 1;
            flags |= 2;
            flags |= 4;
            flags |= 8;
            flags |= 0x10;
            // The cast assumes the object bound under name implements WebContainerControl. If it
            // does not, the ClassCastException lands in the catch below and status becomes false.
            containerInfo = ((WebContainerControl) controller).getContainerLog(flags);
            if (containerInfo != null)
                ctxGroupInfo = containerInfo.getContextGroupInfo();
            if (containerInfo != null)
                dbPoolInfos = containerInfo.getDBConnectionPoolInfo();
            staticInfo = ((WebContainerControl) controller).getStaticInfo();
            configInfo = ((WebContainerControl) controller).getConfigInfo(1024, new Hashtable());
            threadStateInfo = ((WebContainerControl) controller).getThreadState(4, new Vector());
            // status is set to true before makeMonitorTree because that method returns at once
            // while status is false.
            status = true;
            makeMonitorTree();
        } catch (Exception ex) {
            ex.printStackTrace();
            status = false;
            controller = null;
            containerInfo = null;
            threadStateInfo = null;
            configInfo = null;
            staticInfo = null;
        }
        // A successful snapshot is still reported as false when EngineStatusDB says the engine is
        // not running. This check runs after the tree is built, so child monitors can exist while
        // status is false.
        if (status == true && !EngineStatusDB.isRunning(name))
            status = false;
        EngineStatusDB.setStatus(name, status);
    }


    /**
     * Takes the same steps as the other constructor. machineName stays null here, so lookup uses
     * WIOParameters.CONNECTED_SYSTEM_HOST_ID() as the provider URL.
     */
    public WEBEngineMonitor(String name) {
        this.type = 4;
        this.name = name;

        try {
            lookup();
            if (controller == null) {
                status = false;
                EngineStatusDB.setStatus(name, status);
                return;
            }
            int flags = 0;
            flags |= 1;
            flags |= 2;
            flags |= 4;
            flags |= 8;
            flags |= 0x10;
            containerInfo = ((WebContainerControl) controller).getContainerLog(flags);
            if (containerInfo != null)
                ctxGroupInfo = containerInfo.getContextGroupInfo();
            if (containerInfo != null)
                dbPoolInfos = containerInfo.getDBConnectionPoolInfo();
            staticInfo = ((WebContainerControl) controller).getStaticInfo();
            configInfo = ((WebContainerControl) controller).getConfigInfo(1024, new Hashtable());
            threadStateInfo = ((WebContainerControl) controller).getThreadState(4, new Vector());
            status = true;
            makeMonitorTree();
        } catch (Exception ex) {
            ex.printStackTrace();
            status = false;
            controller = null;
            containerInfo = null;
            threadStateInfo = null;
            configInfo = null;
            staticInfo = null;
        }
        if (status == true && !EngineStatusDB.isRunning(name))
            status = false;
        EngineStatusDB.setStatus(name, status);
    }


    /**
     * Appends one WEBContextGroupMonitor per context group, then one DBConnPoolWMonitor per pool.
     * It adds to childMonitors without clearing it, so each call adds another full set. Both
     * constructors call it once.
     */
    public void makeMonitorTree() {
        if (status == false)
            return;
        if (containerInfo == null)
            return;
        ctxGroupInfo = containerInfo.getContextGroupInfo();
        for (int i = 0; i < ctxGroupInfo.length; i++) {
            String groupName = ctxGroupInfo[i].getContextGroupName();
            ArrayList params = new ArrayList();
            // WEBContextGroupMonitor receives this list in a fixed order: the group's
            // ContextGroupInfo first, then the shared WebStaticInfo.
            params.add(ctxGroupInfo[i]);
            params.add(staticInfo);
            WEBContextGroupMonitor cgMonitor = new WEBContextGroupMonitor(name, groupName, params);
            childMonitors.add(cgMonitor);
        }
        dbPoolInfos = containerInfo.getDBConnectionPoolInfo();
        if (dbPoolInfos != null) {
            for (int j = 0; j < dbPoolInfos.length; j++) {
                DBConnectionPoolInfo dbpool = dbPoolInfos[j];
                String id = dbpool.getConnectionPoolID();
                // The pool's array position is passed as its index string; for example, the third
                // pool gets "2". The CONTEXT_TYPE_DB_CONN_POOL_W branch of getMonitorObject parses
                // names[0] back into that position.
                DBConnPoolWMonitor cpwMonitor = new DBConnPoolWMonitor(name, id, String.valueOf(j), dbpool);
                childMonitors.add(cpwMonitor);
            }
        }
    }


    /**
     * Resolves a monitor from the HowToGet type and the names path. names[0] is the group and
     * names[1] is the context. It returns null when names is too short or nothing matches. Within
     * a type, the first child monitor whose name is equal wins.
     */
    public AdminMonitor getAdminMonitor(HowToGet thisway) {
        int type = thisway.getMyType();

        // engine monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
            return this;

        // context group monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT_GROUP) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 1)
                return null;
            String groupName = names[0];
            if (childMonitors == null)
                return null;
            // Only group monitors are compared here; pool monitors in the same vector are skipped.
            for (int i=0; i<childMonitors.size() ;i++) {
                if (!(childMonitors.get(i) instanceof WEBContextGroupMonitor))
                    continue;
                WEBContextGroupMonitor cgMonitor = (WEBContextGroupMonitor) childMonitors.get(i);
                if (cgMonitor.getName().equals(groupName))
                    return cgMonitor;
            }
        }

        // context monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 2)
                return null;
            String groupName = names[0];
            String contextName = names[1];
            for (int i=0; i<childMonitors.size() ;i++) {
                if (!(childMonitors.get(i) instanceof WEBContextGroupMonitor))
                    continue;
                WEBContextGroupMonitor cgMonitor = (WEBContextGroupMonitor) childMonitors.get(i);
                if (cgMonitor.getName().equals(groupName)) {
                    // Contexts are searched among the group monitor's own elements, so a context
                    // is found only if that group monitor holds a WEBContextMonitor for it.
                    Enumeration ctxEnum = cgMonitor.elements();
                    while (ctxEnum.hasMoreElements()) {
                        Object subObject = ctxEnum.nextElement();
                        if (subObject instanceof WEBContextMonitor) {
                            WEBContextMonitor ctxMonitor = (WEBContextMonitor) subObject;
                            if (ctxMonitor.getName().equals(contextName))
                                return ctxMonitor;
                        }
                    }
                }
            }
        }

        // context monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 2)
                return null;
            String groupName = names[0];
            String contextName = names[1];
            for (int i=0; i<childMonitors.size() ;i++) {
                if (!(childMonitors.get(i) instanceof WEBContextGroupMonitor))
                    continue;
                WEBContextGroupMonitor cgMonitor = (WEBContextGroupMonitor) childMonitors.get(i);
                if (cgMonitor.getName().equals(groupName)) {
                    Enumeration ctxEnum = cgMonitor.elements();
                    while (ctxEnum.hasMoreElements()) {
                        Object subObject = ctxEnum.nextElement();
                        if (subObject instanceof WEBContextMonitor) {
                            WEBContextMonitor ctxMonitor = (WEBContextMonitor) subObject;
                            if (ctxMonitor.getName().equals(contextName))
                                return ctxMonitor;
                        }
                    }
                }
            }
        }

        // dbconn pool wrapper monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_LISTENER_LABEL) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 1)
                return null;
            String groupName = names[0];
            for (int i=0; i<childMonitors.size() ;i++) {
                if (!(childMonitors.get(i) instanceof WEBContextGroupMonitor))
                    continue;
                WEBContextGroupMonitor cgMonitor = (WEBContextGroupMonitor) childMonitors.get(i);
                if (cgMonitor.getName().equals(groupName)) {
                    Enumeration ctxEnum = cgMonitor.elements();
                    while (ctxEnum.hasMoreElements()) {
                        Object subObject = ctxEnum.nextElement();
                        if (subObject instanceof LabelMonitor) {
                            return (LabelMonitor) subObject;
                        }
                    }
                }
            }
        }
        // Reached when the type matches none of the branches or no monitor under it has an equal
        // name.
        return null;
    }

    // Looks up the engine controller through JNDI, retrying with a default context on failure
    public void lookup() throws Exception {
        // The whole lookup is skipped while controller is non-null. Later calls, such as those
        // from execCommand, only reconnect when controller is still null.
        if (controller == null)
            try {
                Properties props = new Properties();
                try {
                    // An unset INITIAL_CONTEXT_FACTORY property, or any property value other than
                    // the JNS factory, is replaced by the JEUS factory.
                    if( !"jeus.jndi.JNSContextFactory".equals(System.getProperty(Context.INITIAL_CONTEXT_FACTORY)) ){
                        props.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JEUSContextFactory");
                    }
                    // machineName, when set, takes priority over the host id of the connected
                    // system as the provider URL.
                    if(machineName != null)
                        props.put(Context.PROVIDER_URL, machineName);
                    else
                        props.put(Context.PROVIDER_URL, WIOParameters.CONNECTED_SYSTEM_HOST_ID() );
                } catch(Throwable t) {
                    // If reading the system property or the host id throws, the JEUS factory is
                    // set here. A provider URL is present only if it had been put before the
                    // throw.
                    props.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JEUSContextFactory");
                }
                ctx = new InitialContext(props);
                // The engine's controller is bound in JNDI under the engine name itself.
                controller = (EngineController) ctx.lookup(name);
            } catch (NameNotFoundException e) {
                // A missing name is only printed. controller stays null and nothing is rethrown,
                // so callers detect the failure through null.
                System.out.println("Cannot find engine [" + name + "]");
                e.printStackTrace();
            } catch (Exception e) {
                // A naming-server failure gives up at once with controller null, without the
                // default-context retry below.
                if ( e instanceof NamingServerException) {
                    controller = null;
                    return;
                }
                // Any other failure is retried. The existing context is closed and the local JNS
                // is stopped, with errors from that ignored. Then a default InitialContext with no
                // explicit properties is tried.
                try {
                    if (ctx != null)
                        try {
                        ctx.close();
                        JNSLocal.stop();
                        ctx = null;
                    } catch (Exception eee) {}
                    ctx = new InitialContext();
                    if(ctx == null)
                        controller = null;
                    else
                        controller = (EngineController) ctx.lookup(name);
                } catch (NameNotFoundException ee) {
                    System.out.println("Cannot find engine [" + name + "]");
                    ee.printStackTrace();
                } catch (Exception ee) {
                    System.out.println("Cannot connect to NameServer : " + ee);
                    ee.printStackTrace();
                } catch (Throwable t) {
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

    public java.util.Enumeration elements() {
        return childMonitors.elements();
    }


    public HowToGet getHowToGet() {
        return new HowToGet(type, name, type, null);
    }


    /**
     * Builds a web-engine-monitor tree whose first child is status. When the given info is null or
     * isWorking() is false, status is OFF and nothing else is added. Otherwise status is ON,
     * followed by memory figures, thread count and optional session data.
     */
    public XMLTree generateXMLTree(WebContainerInfo containerInfo) {
        XMLTree webEngineTree = new XMLTree("web-engine-monitor");

        XMLTree statusTree = new XMLTree("status");
        webEngineTree.addElement(statusTree);

        if (containerInfo == null || ! isWorking()) {
            statusTree.setValue("OFF");
            return webEngineTree;
        }
        statusTree.setValue("ON");

        XMLUtil.constructSubtree(webEngineTree, "total-memory", String.valueOf(containerInfo.getTotalMemory()));
        XMLUtil.constructSubtree(webEngineTree, "free-memory", String.valueOf(containerInfo.getFreeMemory()));

        // Used memory is total minus free. For example, a total of 512 and a free value of 200
        // give 312, in whatever unit getTotalMemory reports.
        long useMemory = containerInfo.getTotalMemory() - containerInfo.getFreeMemory();
        XMLUtil.constructSubtree(webEngineTree, "use-memory", String.valueOf(useMemory));
        XMLUtil.constructSubtree(webEngineTree, "thread-num", String.valueOf(containerInfo.getCurrentThreadNum()));
        SessionInfo sessionInfo = containerInfo.getSessionInfo();
        // The session-info child appears only when the container reports a SessionInfo.
        if(sessionInfo != null) {
            XMLTree sessionInfoTree = new XMLTree("session-info");
            XMLUtil.constructSubtree(sessionInfoTree, "local-session-size", String.valueOf(sessionInfo.getLocalSessionSize()));
            XMLUtil.constructSubtree(sessionInfoTree, "server-name", sessionInfo.getServerName());
            XMLUtil.constructSubtree(sessionInfoTree, "current-server-name", sessionInfo.getCurrentServerName());
            XMLUtil.constructSubtree(sessionInfoTree, "server-status", String.valueOf(sessionInfo.getServerStatus()));
            XMLUtil.constructSubtree(sessionInfoTree, "total-connection", String.valueOf(sessionInfo.getTotalConnections()));
            XMLUtil.constructSubtree(sessionInfoTree, "used-connection", String.valueOf(sessionInfo.getUsedConnections()));
            webEngineTree.addElement(sessionInfoTree);
        }

        return webEngineTree;
    }


    /**
     * A null ServletInfo gives an empty servlet-info element. Otherwise the tree carries the name,
     * class, JSP file, state and total requests.
     */
    public XMLTree generateServletTree(ServletInfo svInfo) {
        XMLTree servletTree = new XMLTree("servlet-info");
        if (svInfo == null)
            return servletTree;

        XMLUtil.constructSubtree(servletTree, "name", svInfo.getServletName());
        XMLUtil.constructSubtree(servletTree, "class", svInfo.getServletClass());
        XMLUtil.constructSubtree(servletTree, "jsp-file-name", svInfo.getJspFileName());

        // A state code matching none of the three constants keeps the default "Not Loaded". Each
        // later matching check overwrites the string.
        String stateString = "Not Loaded";
        if (svInfo.getState() == ServletInfo.JSV_STAT_NOTLOADED)
            stateString = "Not Loaded";
        if (svInfo.getState() == ServletInfo.JSV_STAT_READY)
            stateString = "Ready";
        if (svInfo.getState() == ServletInfo.JSV_STAT_SUSPENDED)
            stateString = "Suspended";
        XMLUtil.constructSubtree(servletTree, "state", stateString);

        XMLUtil.constructSubtree(servletTree, "total-request", String.valueOf(svInfo.getTotalRequests()));

        return servletTree;
    }

    /**
     * curNum and avgTime come from getMonitorObject, which passes -1 for both when the context
     * name is not among the group's contexts. Servlets are added in array order, and a null array
     * adds none.
     */
    public XMLTree generateContextTree(int curNum, long avgTime, ServletInfo[] svInfos) {
        XMLTree contextTree = new XMLTree("web-context-monitor");
        XMLUtil.constructSubtree(contextTree, "current-request-num", String.valueOf(curNum));
        XMLUtil.constructSubtree(contextTree, "avg-process-time", String.valueOf(avgTime));
        for (int i=0; svInfos != null && i<svInfos.length; i++ ) {
            ServletInfo svInfo = svInfos[i];
            XMLTree servletTree = generateServletTree(svInfo);
            contextTree.addElement(servletTree);
        }
        return contextTree;
    }

    /**
     * The context names, request counts and average times are read by the same index i. They must
     * therefore be parallel arrays, with the two number arrays at least as long as cNames.
     */
    public XMLTree generateCGTree(ContextGroupInfo cgInfo) {
        XMLTree cgTree = new XMLTree("web-contextgroup-monitor");
        if (cgInfo == null)
            return cgTree;

        String[] cNames = cgInfo.getContextNames();
        int[] crNum = cgInfo.getCurrentRequestNums();
        long[] avgTime = cgInfo.getAvgProcessingTimes();

        for (int i = 0; i<cNames.length ; i++ ) {
            XMLTree contextTree = new XMLTree("context-info");
            XMLUtil.constructSubtree(contextTree, "name", cNames[i]);
            // For __DEFAULT_CONTEXT__ the context-info tree is still built, but continue skips
            // addElement, so that context never shows up in the output.
            if (cNames[i] != null && cNames[i].equals("__DEFAULT_CONTEXT__"))
                continue;
            XMLUtil.constructSubtree(contextTree, "request-num", String.valueOf(crNum[i]));
            XMLUtil.constructSubtree(contextTree, "avg-process-time", String.valueOf(avgTime[i]));
            cgTree.addElement(contextTree);
        }

        // One connector-info child is added per connector, holding its listener type, port, thread
        // counts and wait-queue count.
        ConnectorInfo[] conns = cgInfo.getConnectorInfo();
        for (int ii=0; ii < conns.length; ii++) {
            XMLTree connectorTree = new XMLTree("connector-info");
            XMLUtil.constructSubtree(connectorTree, "type", conns[ii].getListenerType());
            XMLUtil.constructSubtree(connectorTree, "port", String.valueOf(conns[ii].getListenPort()));
            XMLUtil.constructSubtree(connectorTree, "max-thread-num", String.valueOf(conns[ii].getMaxThreadNum()));
            XMLUtil.constructSubtree(connectorTree, "current-thread-num", String.valueOf(conns[ii].getCurrentThreadNum()));
            XMLUtil.constructSubtree(connectorTree, "free-thread-num", String.valueOf(conns[ii].getFreeThreadNum()));
            XMLUtil.constructSubtree(connectorTree, "wait-queue-count", String.valueOf(conns[ii].getWaitQueueCount()));
            cgTree.addElement(connectorTree);
        }

        // The session-info tree is attached only when the group has a SessionInfo. Otherwise the
        // empty tree made here is dropped.
        XMLTree sessionInfoTree = new XMLTree("session-info");
        SessionInfo sessionInfo = cgInfo.getSessionInfo();
        if(sessionInfo != null) {
            sessionInfoTree = new XMLTree("session-info");
            XMLUtil.constructSubtree(sessionInfoTree, "local-session-size", String.valueOf(sessionInfo.getLocalSessionSize()));
            XMLUtil.constructSubtree(sessionInfoTree, "server-name", sessionInfo.getServerName());
            XMLUtil.constructSubtree(sessionInfoTree, "current-server-name", sessionInfo.getCurrentServerName());
            XMLUtil.constructSubtree(sessionInfoTree, "server-status", String.valueOf(sessionInfo.getServerStatus()));
            XMLUtil.constructSubtree(sessionInfoTree, "total-connection", String.valueOf(sessionInfo.getTotalConnections()));
            XMLUtil.constructSubtree(sessionInfoTree, "used-connection", String.valueOf(sessionInfo.getUsedConnections()));
            cgTree.addElement(sessionInfoTree);
        }

        return cgTree;
    }

    /**
     * Same result as a request of type CONTEXT_TYPE_WEB_ENGINE: the engine-level tree built from
     * the cached snapshot.
     */
    public Object getMonitorObject() {
        return generateXMLTree(containerInfo);
    }

    /**
     * Dispatches on the HowToGet type. The names path is [group] for a group, [group, context] for
     * a context, [group, context, servlet] for a servlet and [pool index] for a pool. A names
     * array that is too short, a missing snapshot or no match gives null.
     */
    public Object getMonitorObject(HowToGet thisway) {
        int type = thisway.getMyType();

        // engine monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_ENGINE)
            return generateXMLTree(containerInfo);

        // context group monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT_GROUP) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 1)
                return null;
            if (containerInfo == null)
                return null;

            String groupName = names[0];

            ContextGroupInfo[] cGroups = containerInfo.getContextGroupInfo();
            for (int i=0; i<cGroups.length; i++) {
                if (cGroups[i].getContextGroupName() != null && cGroups[i].getContextGroupName().equals(groupName))
                    return generateCGTree(cGroups[i]);
            }
        }
        // context monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 2)
                return null;
            String groupName = names[0];
            String contextName = names[1];
            if (containerInfo == null)
                return null;
            if (staticInfo == null)
                return null;
            ContextGroupInfo[] cGroups = containerInfo.getContextGroupInfo();
            // Servlet data comes from staticInfo, not from the live container info. The path is
            // group name to context table to ServletInfo[].
            Hashtable contextGroupTable = staticInfo.getContextGroupInfo();
            Hashtable contextTable = (Hashtable) contextGroupTable.get(groupName);
            for (int i=0; i<cGroups.length; i++) {
                if (cGroups[i].getContextGroupName() != null && cGroups[i].getContextGroupName().equals(groupName)) {
                    ContextGroupInfo selectedGroup = cGroups[i];

                    int[] curReqNum = selectedGroup.getCurrentRequestNums();
                    long[] avgProcTime = selectedGroup.getAvgProcessingTimes();
                    // Both values stay -1 when the context is not found. If a name repeats, the
                    // last match wins; for example, names ["a","b","a"] with counts [1,2,3] select
                    // 3 for "a".
                    int selectedCurNum = -1;
                    long selectedAvgProcTime = -1;
                    String[] contextNames = selectedGroup.getContextNames();
                    int selectedNum = 0;
                    for (int k=0; contextNames != null && k<contextNames.length; k++) {
                        if (contextName.equals(contextNames[k])) {
                            selectedCurNum = curReqNum[k];
                            selectedAvgProcTime = avgProcTime[k];
                        }
                    }

                    // A context that is missing from the static table gives null here.
                    // generateContextTree then emits a tree with only the two numbers.
                    ServletInfo[] servletInfos = (ServletInfo[]) contextTable.get(contextName);

                    return generateContextTree(selectedCurNum, selectedAvgProcTime, servletInfos);
                }
            }

        }
        // servlet monitor
        if (type == WIOParameters.CONTEXT_TYPE_WEB_SERVLET) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 3)
                return null;
            String groupName = names[0];
            String contextName = names[1];
            String servletName = names[2];
            if (containerInfo == null)
                return null;
            if (staticInfo == null)
                return null;
            ContextGroupInfo[] cGroups = containerInfo.getContextGroupInfo();
            Hashtable contextGroupTable = staticInfo.getContextGroupInfo();
            Hashtable contextTable = (Hashtable) contextGroupTable.get(groupName);
            // Returns the first servlet with an equal name in the matching group and context. With
            // no match, control falls through to the final return null.
            for (int i=0; cGroups != null && i<cGroups.length; i++) {
                if (cGroups[i].getContextGroupName() != null && cGroups[i].getContextGroupName().equals(groupName)) {
                    ContextGroupInfo selectedGroup = cGroups[i];

                    ServletInfo[] servletInfos = (ServletInfo[]) contextTable.get(contextName);
                    for (int j=0; servletInfos != null && j <servletInfos.length; j++) {
                        if (servletInfos[j].getServletName() != null && servletInfos[j].getServletName().equals(servletName))
                            return generateServletTree(servletInfos[j]);
                    }

                }
            }
        }

        // connection pool monitor
        if (type == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_W) {
            String[] names = thisway.getMyNames();
            if (names == null || names.length < 1)
                return null;
            String pIndex = names[0];
            // names[0] must be the decimal index string that makeMonitorTree gave the pool
            // monitor, such as "0" for the first pool. A non-numeric value throws
            // NumberFormatException out of this method.
            int index = Integer.parseInt(pIndex);

            // An index at or beyond the number of pools yields null rather than a tree.
            if (dbPoolInfos != null && dbPoolInfos.length > index) {
                DBConnectionPoolInfo dbpool = dbPoolInfos[index];
                return generateCPWTree(dbpool);
            }
        }

        return null;
    }

    /**
     * A null pool gives an empty cpw-monitor element. Otherwise the tree holds the driver class,
     * the pooled and idle connection counts, and a pooling child. In that child, min comes from
     * getInitCapacity.
     */
    public XMLTree generateCPWTree(DBConnectionPoolInfo dbpool) {
        XMLTree cpwTree = new XMLTree("cpw-monitor");
        if (dbpool == null)
            return cpwTree;
        XMLUtil.constructSubtree(cpwTree, "driver-class", dbpool.getDriverClassName());
        XMLUtil.constructSubtree(cpwTree, "pooled-connection", String.valueOf(dbpool.getCurrentPoolSize()));
        XMLUtil.constructSubtree(cpwTree, "idle-connection", String.valueOf(dbpool.getFreeConnectionNum()));
        XMLTree poolingTree = new XMLTree("pooling");
        XMLUtil.constructSubtree(poolingTree, "min", String.valueOf(dbpool.getInitCapacity()));
        XMLUtil.constructSubtree(poolingTree, "max", String.valueOf(dbpool.getMaxCapacity()));
        XMLUtil.constructSubtree(poolingTree, "increment-rate", String.valueOf(dbpool.getIncrementRate()));
        XMLUtil.constructSubtree(poolingTree, "max-idle-time", String.valueOf(dbpool.getMaxIdleTime()));
        cpwTree.addElement(poolingTree);
        return cpwTree;
    }


    // UNDEPLOY - 1. context group name 2. context name
    public boolean execCommand(String cmd, String[] args) throws Exception {
        // Command codes sent to the container are SUSPEND 0, RESUME 1, RELOAD 2, TERMINATE 3 and
        // RESTART 4. An unrecognized command is still forwarded with code -1. Matching uses
        // cmd.equals, so a null cmd throws NullPointerException.
        int cmdType;
        if (cmd.equals(AdminControlManager.SUSPEND))
            cmdType = 0;
        else if (cmd.equals(AdminControlManager.RESTART))
            cmdType = 4;
        else if (cmd.equals(AdminControlManager.RESUME))
            cmdType = 1;
        else if (cmd.equals(AdminControlManager.RELOAD)) 
            cmdType = 2;
        else if (cmd.equals(AdminControlManager.TERMINATE))
            cmdType = 3;
        else if (cmd.equals(AdminControlManager.UNDEPLOY)) {
            // UNDEPLOY with fewer than two arguments returns false before any lookup. Arguments
            // after the second are ignored.
            if (args.length < 2)
                return false;
            lookup();
            if (controller == null)
                throw new Exception("Connection to "+name+" is closed, command can't be performed");
            String ctxGroupName = args[0];
            String ctxName = args[1];
            // the web container reports a failed undeploy by an exception
            ((WebContainerControl) controller).undeployContext(ctxGroupName, ctxName);
            return true;
        } else
            cmdType = -1;

        // Reconnects only if controller is null, for example after a failed construction.
        lookup();
        // Arguments are copied into a fixed three-slot array, and unused slots stay null; for
        // example, {"grp"} becomes {"grp", null, null}. More than three arguments throw
        // ArrayIndexOutOfBoundsException.
        String[] fullarg = new String[]{null, null, null};
        for (int i=0;i<args.length;i++)
            fullarg[i] = args[i];
        // With no controller even after lookup, the command fails with an exception. Otherwise the
        // container's own boolean result is returned.
        if (controller == null)
            throw new Exception("Connection to "+name+" is closed, command can't be performed");
        else
            return ((WebContainerControl) controller).execCommand(cmdType, fullarg); 
    }

    public String getMachineName() {
        return machineName;
    }

    /**
     * The new value only affects a later lookup, and lookup reconnects only while controller is
     * null.
     */
    public void setMachineName(String val) {
        this.machineName = val;
    }

    public void setGroupName(String GROUP_NAME) {
        this.GROUP_NAME = GROUP_NAME;
    }

    public String getGroupName() {
        return GROUP_NAME;
    }

}
