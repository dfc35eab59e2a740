/*
 * Exposes the web container's WebContainerManager as a JMX engine bean that tracks its child beans
 * and controls context groups. addChild and removeChild sort child ObjectNames by JEUS type into a
 * context group list, a WebtoB connection group list and a single session container slot, then
 * pass them on to the superclass. Most operations check the info or control permission built in
 * makePermissions and then delegate to the manager or its controller. terminateContextGroup
 * records the names of groups it tears down in destroyedGroups. restartContextGroup removes a name
 * after a successful restart, and down clears the list before shutdown.
 */
package jeus.management.j2ee.servlet;

import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.manager.EngineMo;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.security.base.Policy;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainerException;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.session2.SessionContainer;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.WebContainerType;

/**
 * Web Engine managed object
 */

public class WebEngineMo extends EngineMo implements WebEngineMoMBean {
    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "WebEngine";
    /**
     * Parent key names passed to createMBean and makeObjectName with the parent ObjectName.
     */
    protected static final String[] parentKeyMap =
            {"J2EEServer", "JeusManager"};
    /**
     * Set once in the constructor by a cast, so a target of any other type fails there with a
     * ClassCastException.
     */
    private WebContainerManager target;
    /**
     * ObjectNames of ContextGroup children, maintained only by addChild and removeChild and
     * searched by their "name" key.
     */
    private Vector ctxGroups = new Vector();
    private Vector webtGroups = new Vector();  // Webtob Connection Group

    /**
     * Holds only the latest session container child; adding another of any session container type
     * replaces it.
     */
    private ObjectName sessionContainer = null;
    /**
     * A single stats object that getstats refreshes in place on each call.
     */
    private WebEngineStatsImpl webEngineStats;

    private ResourcePermission webEngineInfoPermission;
    private ResourcePermission webEngineControlPermission;
    /**
     * Group names (Strings) recorded by terminateContextGroup, which is why getDestroyedGroups can
     * cast the array to String[].
     */
    private Vector destroyedGroups = new Vector();

    public WebEngineMo(Object target, ObjectName parent) {
        super(parent);
        this.target = (WebContainerManager) target;
        webEngineStats = new WebEngineStatsImpl();
    }

    public String[] getContextGroups() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        // Converts the stored ObjectNames to strings for JMX clients.
        return JMXUtility.getAsStringArray(ctxGroups);
    }

    public ObjectName getContextGroup(String ctxGrpName) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        ObjectName groupName;
        // Linear scan returning the first child whose "name" key equals the argument, or null when
        // none matches.
        for (Enumeration e = ctxGroups.elements(); e.hasMoreElements(); ) {
            groupName = (ObjectName) e.nextElement();
            if (groupName.getKeyProperty("name").equals(ctxGrpName)) {
                return groupName;
            }
        }
        return null;
    }

    public String[] getDestroyedGroups() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return (String[]) destroyedGroups.toArray(new String[destroyedGroups.size()]);
    }

    public ObjectName getSessionContainer() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return sessionContainer;
    }

    public String[] getWebtConnectionGroup() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return JMXUtility.getAsStringArray(webtGroups);
    }

    /**
     * The manager's main configuration is cast to the JAXB WebContainerType; a different runtime
     * type would fail here.
     */
    public WebContainerType getConfiguration() {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return (WebContainerType) target.getWebContainerDescriptor().getWebMainConfiguration();
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        WebEngineMo object = new WebEngineMo(target, parent);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public void addChild(ObjectName pChild) {
        // The type checks below are independent, so a child whose type matches none of them is
        // only passed to the superclass.
        String lType = JMXUtility.getJeusType(pChild);
        if ("ContextGroup".equals(lType)) {
            ctxGroups.add(pChild);
        }

        // Any of the three session container types fills the same single slot.
        if (lType.equals("SessionContainer")
                || lType.equals("SessionContainerCentral")
                || lType.equals("SessionContainerP2P")) {
            sessionContainer = pChild;
        }

        // Group add for webtob connection
        if (lType.equals("WebtConnectionGroup")) {
            webtGroups.add(pChild);
        }

        super.addChild(pChild);
    }

    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if ("ContextGroup".equals(lType)) {
            ctxGroups.remove(pChild);
        }

        // Clears the slot for any removed session container type without comparing pChild to the
        // stored name.
        if (lType.equals("SessionContainer")
                || lType.equals("SessionContainerCentral")
                || lType.equals("SessionContainerP2P")) {
            sessionContainer = null;
        }

        // Group remove for webtob connection
        if (lType.equals("WebtConnectionGroup")) {
            webtGroups.remove(pChild);
        }

        super.removeChild(pChild);
    }

    protected String initPermissionName() {
        // The permission name is the parent's name plus ".web"; for a parent named "srv" this
        // gives "srv.web".
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        String name = module.getPermissionName();
        name += ".web";
        return name;
    }

    protected void makePermissions() {
        super.makePermissions();
        webEngineInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "webEngineInfo");
        webEngineControlPermission = PermissionMaker.makeResourcePermission(permissionName, "webEngineControl");
    }

    /**
     * Used to get base configuration information.
     */
    public WebContainerDescriptor getConfigInfo() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return target.getWebContainerDescriptor();
    }

    /**
     * get memory statistics.
     */
    public Stats getstats() {
        // Each call overwrites total and free memory with the current Runtime values, and the same
        // stats object is returned, so earlier references also see the new values.
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
        // update available memory statistics;
        Runtime rt = Runtime.getRuntime();

        ((CountStatisticImpl) webEngineStats.getTotalMemory()).setValue(rt.totalMemory());
        ((CountStatisticImpl) webEngineStats.getFreeMemory()).setValue(rt.freeMemory());

        return webEngineStats;
    }

    public boolean getServerStatus() {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        // get status by SessionContainerInfo
        SessionContainer sessionContainer = target.getSessionContainer();
        // Without a session container the status is reported as false.
        if (sessionContainer != null) {
            SessionInfo sessionInfo = sessionContainer.getSessionInfo();
            return sessionInfo.getServerStatus();
        }
        return false;
    }

    /*
    * for deploying a new Context dynamically
    */
    public TargetModuleID deployContext(String contextGroupName,
                                        List virtualHostName,
                                        ContextDescriptor ctxDesc,
                                        Policy appPolicy) throws RemoteException {
        // Passes null for the manager's last two deploy arguments; the result identifies the
        // deployed module.
        return target.deployContext(contextGroupName,
                virtualHostName, ctxDesc, appPolicy, null, null);
    }

    /*
     * for undeploying a Context dynamically
     */
    public ObjectName undeployContext(String contextGroupName, String contextName) throws RemoteException {
        // Delegates to the manager's controller, which returns the ObjectName it reports for the
        // undeployed context.
        return target.getController().undeployContext(contextGroupName, contextName);
    }

    /*
     * for getting names of ContextGroup dynamically
     */
    public Vector getContextGroupNames() throws RemoteException {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return target.getController().getContextGroupNames();
    }

    /**
     * Using implementation WebContainerManager.shutdown()
     */
    public void down() throws EngineContainerException {
        // Checks the code subject rather than an engine permission, then empties the
        // terminated-group list so it does not outlive the shutdown.
        LoginService.checkCodeSubject();
        if (destroyedGroups != null)
            destroyedGroups.clear();
        target.shutdown();
    }

    /**
     * for single ContextGroup and ContextGroup node Control
     */
    public boolean restartContextGroup(String groupName) {
        // If the manager knows the group, it is terminated and its bean stopped and destroyed
        // first. A bean cleanup failure is logged and returns false without restarting. A failed
        // terminate still goes on to restartCtxGroup, as does an unknown group name.
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        ContextGroup ctxGroup = target.getContextGroup(groupName);
        if (ctxGroup != null) {
            boolean result = target.terminateCtxGroup(groupName);
            if (result) {
                ContextGroupMo contextGroupMo = ctxGroup.getContextGroupMBean();
                try {
                    if (contextGroupMo != null) {
                        // stop runs unless the bean's state is 3, and it always comes before
                        // destroyMBean.
                        if (contextGroupMo.getstate() != 3)
                            contextGroupMo.stop();
                        contextGroupMo.destroyMBean();
                    }
                } catch (Exception e) {
                    if (logger.isLoggable(JeusMessage_WebContainer0._1510_LEVEL)) {
                        logger.log(JeusMessage_WebContainer0._1510_LEVEL,
                                JeusMessage_WebContainer0._1510,
                                new Object[]{"restart", groupName},
                                e);
                    }
                    return false;
                }
            }
        }
        // A ServerException from the restart is logged and leaves the result false.
        boolean result = false;
        try {
            result = target.restartCtxGroup(groupName);
        } catch (ServerException se) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1510_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1510_LEVEL,
                        JeusMessage_WebContainer0._1510,
                        new Object[]{"restart", groupName},
                        se);
            }
        }
        // Only a successful restart takes the name off the terminated list, and remove drops its
        // first occurrence.
        if (result && destroyedGroups.contains(groupName))
            destroyedGroups.remove(groupName);
        return result;
    }

    public boolean resumeContextGroup(String groupName) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        ContextGroup ctxGroup = target.getContextGroup(groupName);
        if (ctxGroup == null) {
            return false;
        } else {
            // The group's own resume result is returned; an unknown name gives false.
            boolean res = ctxGroup.execResume();
            return res;
        }
    }

    public boolean suspendContextGroup(String groupName) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        ContextGroup ctxGroup = target.getContextGroup(groupName);
        if (ctxGroup == null) {
            return false;
        } else {
            boolean res = ctxGroup.execSuspend();
            return res;
        }
    }

    /**
     * Returns false for an unknown name, for a failed terminate, or when stopping or destroying
     * the group's bean throws. In the last case the group is already terminated in the manager but
     * its name is not recorded.
     */
    public boolean terminateContextGroup(String groupName) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        ContextGroup ctxGroup = target.getContextGroup(groupName);
        if (ctxGroup == null)
            return false;
        else {
            boolean result = target.terminateCtxGroup(groupName);
            if (result) {
                ContextGroupMo contextGroupMo = ctxGroup.getContextGroupMBean();
                try {
                    if (contextGroupMo != null) {
                        if (contextGroupMo.getstate() != 3)
                            contextGroupMo.stop();
                        contextGroupMo.destroyMBean();
                    }
                } catch (Exception e) {
                    return false;
                }
                // remember as destroyed
                destroyedGroups.add(groupName);
                return true;
            } else
                return false;
        }
    }

    public boolean clearStatContextGroup(String groupName) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        ContextGroup ctxGroup = target.getContextGroup(groupName);
        if (ctxGroup == null)
            return false;
        Context context;
        // Starts true, so a group with no contexts or servlets reports success.
        boolean result = true;

        for (Enumeration t = ctxGroup.getContexts(); t.hasMoreElements(); ) {
            context = (Context) t.nextElement();

            ServletWrapper sw;
            for (Enumeration g = context.getContextLoader().getServlets(); g.hasMoreElements(); ) {
                sw = (ServletWrapper) g.nextElement();
                // The non-short-circuit &= keeps clearing every servlet after a failure. For
                // servlets returning true, false and true, all three are cleared and the method
                // returns false.
                result &= sw.clearRequestCount();
            }
        }
        return result;
    }

    /**
     * return the class reload check period
     */
    public long getcheckClassReload() {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        // Each getter and its setter below use the same monitoring index: 3 here, 2 for sessions
        // and 0 for the thread pool.
        return target.getMonitoringPeriod(3);
    }

    /**
     * return the session check period
     */
    public long getcheckSession() {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return target.getMonitoringPeriod(2);
    }

    /**
     * return the thread pool check period
     */
    public long getcheckThreadPool() {
        LoginUtil.checkPermissionWithRuntimeException(webEngineInfoPermission);
        return target.getMonitoringPeriod(0);
    }

    /**
     * set the class reload check period
     */
    public void setcheckClassReload(long period) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        // The period is passed to the manager as a decimal string.
        target.setMonitoringPeriod("" + period, 3);
    }

    /**
     * set the session check period
     */
    public void setcheckSession(long period) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        target.setMonitoringPeriod("" + period, 2);
    }

    /**
     * set the thread pool check period
     */
    public void setcheckThreadPool(long period) {
        LoginUtil.checkPermissionWithRuntimeException(webEngineControlPermission);
        target.setMonitoringPeriod("" + period, 0);
    }

    /**
     * Builds the key table from this class's parent key map and type constants and creates the
     * name in the "JEUS" domain. A malformed result propagates as MalformedObjectNameException.
     */
    static public ObjectName makeObjectName(ObjectName objName, String name) throws MalformedObjectNameException {
        Hashtable t;
        t = getObjectNameKeyTable(objName, parentKeyMap, name, J2EE_TYPE, JEUS_TYPE);
        return new ObjectName("JEUS", t);
    }
}
