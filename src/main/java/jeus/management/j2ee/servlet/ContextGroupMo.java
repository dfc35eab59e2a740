/*
 * Exposes one servlet context group as a JMX managed object. It holds the engine-side ContextGroup
 * given at construction and forwards suspend, resume, reload, restart, terminate,
 * statistic-clearing and WebtoB listener operations to that group, its contexts, and their
 * WebModule and WebListenerMo beans. Beside the target it keeps its own records: web module
 * ObjectNames keyed by context name, listener and session container children reported through
 * addChild and removeChild, and a WebModuleDeployInfo per context guarded by tableSync. The
 * control and query operations check one of two resource permissions, and those fields are set
 * only in makePermissions. preStart and preStop walk every context of the group and resume or
 * suspend each one through its WebModule bean.
 */
package jeus.management.j2ee.servlet;

import java.rmi.ServerException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.WebModule;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.servlet.connection.Connector;
import jeus.servlet.connection.WebtobConnector;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ServletWrapper;
import jeus.util.message.JeusMessage_WebContainer0;

public class ContextGroupMo extends J2EEManagedObjectSupport implements ContextGroupMoMBean {
    //J2EEType
    public static final String J2EE_TYPE = "JeusService";

    //JeusType
    public static final String JEUS_TYPE = "ContextGroup";

    //J2EE Key
    protected static final String[] parentKeyMap = {"JeusManager", "J2EEServer", "WebEngine"};

    /**
     * The engine group that every operation delegates to; the constructor casts its Object
     * argument, so anything other than a ContextGroup fails there with ClassCastException.
     */
    private ContextGroup target;
    /**
     * Module ObjectNames in the order they were added; reload iterates this list, and addWebModule
     * and removeWebModule change it together with contextNames.
     */
    private Vector webModules = new Vector();
    /**
     * Maps context name to module ObjectName; Hashtable rejects null keys and values, so
     * addWebModule with a null argument throws NullPointerException.
     */
    private Hashtable contextNames = new Hashtable();
    /**
     * Children whose JEUS type is WebListener, kept in addChild and removeChild and searched by
     * getListenerByName.
     */
    private Vector webListeners = new Vector();

    // set while a session container child is registered, otherwise null
    private ObjectName sessionContainer = null;

    //Permissions
    private ResourcePermission contextGroupInfoPermission;
    /**
     * Set by makePermissions along with the info permission; every operation that changes state or
     * clears statistics checks it first.
     */
    private ResourcePermission contextGroupControlPermission;


    /**
     * Maps context name to its WebModuleDeployInfo; restartContext reads it to decide whether a
     * context may be restarted.
     */
    private Hashtable deployTable = new Hashtable();
    /**
     * Lock held by the put, get, update, remove and snapshot methods of deployTable.
     */
    private Object tableSync = new Object();

    public ContextGroupMo(Object target, final ObjectName parent) {
        super(parent);
        this.target = (ContextGroup) target;
    }

    /**
     * Replaces any existing entry for the same context name, as updateWebModuleDeployInfo does.
     */
    public void putDeployTable(String ctxName, WebModuleDeployInfo winfo) {
        synchronized (tableSync) {
            deployTable.put(ctxName, winfo);
        }
    }

    /**
     * Builds a new array under the lock, so later table changes do not show in it; an empty table
     * gives a zero-length array.
     */
    public WebModuleDeployInfo[] getDeployObjects() {
        synchronized (tableSync) {
            return (WebModuleDeployInfo[])
                    deployTable.values().toArray(new WebModuleDeployInfo[deployTable.size()]);
        }
    }

    public WebModuleDeployInfo getDeployObject(String ctxName) {
        synchronized (tableSync) {
            return (WebModuleDeployInfo) deployTable.get(ctxName);
        }
    }

    public void updateWebModuleDeployInfo(String ctxName, WebModuleDeployInfo winfo) {
        synchronized (tableSync) {
            deployTable.put(ctxName, winfo);
        }
    }

    public void removeWebModuleDeployInfo(String ctxName) {
        synchronized (tableSync) {
            deployTable.remove(ctxName);
        }
    }

    public void clearDeployTable() {
        deployTable.clear();
    }

    /**
     * Returns false instead of throwing when no target was given.
     */
    public boolean isEngineWideSharedSession() {
        return target != null && target.isEngineWideSharedSession();
    }

    /**
     * Stops at the first runtime-deployed entry; an empty table gives false.
     */
    public boolean isExistRuntimeDeplyModule() {
        Enumeration infos = deployTable.elements();
        while (infos.hasMoreElements()) {
            WebModuleDeployInfo winfo = (WebModuleDeployInfo) infos.nextElement();
            if (winfo.isRuntimeDeploy()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The permission check runs before the list is read, so a caller without the info permission
     * gets no data.
     */
    public String[] getWebModules() throws Exception {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupInfoPermission);

        return JMXUtility.getAsStringArray(webModules);
    }

    public String[] getWebListeners() throws Exception {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupInfoPermission);

        return JMXUtility.getAsStringArray(webListeners);
    }

    public ObjectName getSessionContainer() throws Exception {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupInfoPermission);

        return sessionContainer;
    }

    public boolean suspendContextGroup() {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        return target.execSuspend();
    }

    public boolean resumeContextGroup() {
        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        return target.execResume();
    }

    /**
     * The non-short-circuit &= calls clearRequestCount on every wrapper of every context even
     * after one fails; for wrappers returning true, false, true the result is false and all three
     * are still cleared, and a group with no servlets gives true.
     */
    public boolean clearStatContextGroup() {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        boolean result = true;
        Enumeration contexts = target.getContexts();
        while (contexts.hasMoreElements()) {
            Context context = (Context) contexts.nextElement();
            Enumeration servlets = context.getContextLoader().getServlets();
            while (servlets.hasMoreElements()) {
                ServletWrapper wrapper =
                        (ServletWrapper) servlets.nextElement();
                result &= wrapper.clearRequestCount();
            }
        }

        return result;
    }

    /**
     * Builds the object and registers it through the inherited createMBean with the type constants
     * and the parent key chain; InstanceAlreadyExistsException reaches the caller.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target)
            throws InstanceAlreadyExistsException {
        ContextGroupMo object = new ContextGroupMo(target, parent);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Reads the parent's permission name through a proxy from mbs and appends this group's name; a
     * parent name p and group g1 give p.contextGroup.g1.
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean module = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        String name = module.getPermissionName();
        name += ".contextGroup." + myNameString;

        return name;
    }

    /**
     * The base permissions are made first, then the two group permissions under the name built by
     * initPermissionName.
     */
    protected void makePermissions() {
        super.makePermissions();
        contextGroupInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "contextGroupInfo");
        contextGroupControlPermission = PermissionMaker.makeResourcePermission(permissionName, "contextGroupControl");
    }

    /**
     * Adding a context name again replaces its map entry, while the list gains another element.
     */
    public void addWebModule(String contextName, ObjectName objectName) {
        contextNames.put(contextName, objectName);
        webModules.add(objectName);
    }

    public ObjectName getContextByName(String contextName) {
        return (ObjectName) contextNames.get(contextName);
    }

    public void setSessionTimeout(String timeout) {
        try {
            target.setSessionTimeout(timeout);
        } catch (Exception ignored) {
            // getSessionTimeout and setSessionTimeout are applied
            // in ContextGroup, simply
        }
    }

    /**
     * Returns the target's value as text through String.valueOf.
     */
    public String getSessionTimeout() {
        return String.valueOf(target.getSessionTimeout());
    }

    public ContextGroupDescriptor getContextGroupDescriptor() {
        if (target != null)
            return this.target.getContextGroupDescriptor();
        return null;
    }

    /**
     * Linear scan comparing each listener's name key property with the id; returns null when none
     * matches.
     */
    public ObjectName getListenerByName(String listenerId) {
        Enumeration listeners = webListeners.elements();
        while (listeners.hasMoreElements()) {
            ObjectName objName = (ObjectName)listeners.nextElement();
            if (objName.getKeyProperty("name").equals(listenerId)) {
                return objName;
            }
        }
        return null;
    }

    /**
     * The list entry is removed only when the name was in the map, so an unknown name changes
     * nothing.
     */
    public void removeWebModule(String contextName) {
        Object objectName = contextNames.remove(contextName);
        if (objectName != null)
            webModules.remove(objectName);
    }

    /**
     * The JEUS type decides where the child is also recorded; a later session container child
     * replaces an earlier one, and the base class records every child.
     */
    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals("WebListener")) {
            webListeners.add(pChild);
        }
        if (lType.equals("SessionContainer") ||
                lType.equals("SessionContainerCentral") ||
                lType.equals("SessionContainerP2P")) {
            sessionContainer = pChild;
        }
        super.addChild(pChild);
    }

    /**
     * Any child of a session container type clears the field, whether or not it is the one that
     * was stored.
     */
    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals("WebListener")) {
            webListeners.remove(pChild);
        }
        if (lType.equals("SessionContainer") ||
                lType.equals("SessionContainerCentral") ||
                lType.equals("SessionContainerP2P")) {
            sessionContainer = null;
        }
        super.removeChild(pChild);
    }

    /**
     * Each context is resumed through resumeContext, which checks the control permission; its
     * boolean result is ignored.
     */
    protected void preStart() throws Exception {

        Enumeration contexts = target.getContexts();
        while (contexts.hasMoreElements()) {
            Context ctx = (Context) contexts.nextElement();
            resumeContext(ctx.getContextName());
        }
    }

    /**
     * Each context is suspended through suspendContext; its boolean result is ignored.
     */
    protected void preStop() throws Exception {

        Enumeration contexts = target.getContexts();
        while (contexts.hasMoreElements()) {
            Context ctx = (Context) contexts.nextElement();
            suspendContext(ctx.getContextName());
        }
    }

    /**
     * Takes each context name from a module ObjectName with getNameValue; &= reloads every module
     * even after a failure, and an empty list gives true.
     */
    public boolean reload() {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        boolean success = true;
        Enumeration modules = webModules.elements();
        while (modules.hasMoreElements()) {
            ObjectName objName = (ObjectName) modules.nextElement();
            //getName
            String contextName = JMXUtility.getNameValue(objName);
            success &= reloadContext(contextName);
        }
        return success;
    }

    /**
     * Gives false for an unknown name, a false execReload or an exception; an exception is logged
     * with message 1550, and any false result is also logged with message 1508.
     */
    public boolean reloadContext(String contextName) {


        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        Context context = target.getContextByName(contextName);
        boolean result = false;
        if (context != null) {
            try {
                result = context.execReload();
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_WebContainer0._1550_LEVEL))
                    logger.log(JeusMessage_WebContainer0._1550_LEVEL, JeusMessage_WebContainer0._1550, new Object[]{contextName}, e);
                result = false;
            }
        }
        if (!result) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1508_LEVEL))
                logger.log(JeusMessage_WebContainer0._1508_LEVEL, JeusMessage_WebContainer0._1508, new Object[]{"reload", contextName});
        }
        return result;
    }

    /**
     * An existing context that is not WAR-deployed is terminated first, and a failed terminate
     * returns false; an unknown name skips that step and goes on.
     */
    public boolean restartContext(String contextName) {
        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        Context ctx = target.getContextByName(contextName);

        if (ctx != null && !ctx.isWarDeploy() && !target.terminateContext(contextName)) {
            //logging
            logger.log(JeusMessage_WebContainer0._1508_LEVEL, JeusMessage_WebContainer0._1508, new Object[]{"restart", contextName});
            return false;
        }
        // A restart needs a deploy-table entry that is not runtime-deployed; with no entry, or a
        // runtime-deployed one, the method returns false without restarting.
        try {
            WebModuleDeployInfo info = (WebModuleDeployInfo) deployTable.get(contextName);
            if (info == null)
                return false;
            else if (info.isRuntimeDeploy())
                return false;
            //just call restart Context.
            return target.restartContext(contextName);
        } catch (ServerException e) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1508_LEVEL))
                logger.log(JeusMessage_WebContainer0._1508_LEVEL, JeusMessage_WebContainer0._1508, new Object[]{"restart", contextName}, e);
            return false;
        }
    }

    /**
     * start is called only when getstate returns 3; any other state returns true without starting,
     * while an unknown context or a missing bean gives false.
     */
    public boolean resumeContext(String contextName) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        Context context = target.getContextByName(contextName);
        if (context == null)
            return false;
        WebModule mbean = context.getMBean();
        if (mbean == null)
            return false;
        try {
            if (mbean.getstate() == 3)
                mbean.start();
            return true;
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1508_LEVEL))
                logger.log(JeusMessage_WebContainer0._1508_LEVEL, JeusMessage_WebContainer0._1508, new Object[]{"resume", contextName}, e);

            return false;
        }
    }

    /**
     * An unknown context name returns true, whereas a context without a WebModule bean returns
     * false and a failing stop is logged and returns false.
     */
    public boolean suspendContext(String contextName) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        Context context = target.getContextByName(contextName);
        if (context != null) {
            WebModule mbean = context.getMBean();
            if (mbean == null)
                return false;
            try {
                mbean.stop();
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_WebContainer0._1508_LEVEL))
                    logger.log(JeusMessage_WebContainer0._1508_LEVEL, JeusMessage_WebContainer0._1508, new Object[]{"suspend", contextName}, e);

                return false;
            }
        }
        return true;
    }

    /**
     * Gives false for an unknown context and true for a context with no servlets; &= clears every
     * wrapper even after one fails.
     */
    public boolean clearStatContext(String contextName) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        Context context = target.getContextByName(contextName);
        boolean result = true;
        if (context != null) {
            Enumeration servlets = context.getContextLoader().getServlets();
            while (servlets.hasMoreElements()) {
                ServletWrapper wrapper =
                        (ServletWrapper) servlets.nextElement();
                result &= wrapper.clearRequestCount();
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * The existence check lets an unknown name return false without calling terminateContext on
     * the group.
     */
    public boolean terminateContext(String contextName) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        Context context = target.getContextByName(contextName);
        if (context != null) {
            return target.terminateContext(contextName);
        } else {
            return false;
        }
    }

    /**
     * Returns false when the group has no connector map, the id is not in it, or the connector's
     * listener type is not WebtobListener; resume uses startRecursive on the listener bean.
     */
    public boolean resumeWebtobListener(String listenerId) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        HashMap connectors = target.getConnectors();
        if (connectors == null)
            return false;
        Connector connector = (Connector) connectors.get(listenerId);
        if (connector == null)
            return false;
        if (!connector.getListenerType().equals("WebtobListener"))
            return false;

        WebListenerMo mbean = connector.getMBean();
        try {
            mbean.startRecursive();
            return true;
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1509_LEVEL))
                logger.log(JeusMessage_WebContainer0._1509_LEVEL, JeusMessage_WebContainer0._1509, new Object[]{"resume", listenerId}, e);

            return false;
        }
    }

    /**
     * Passes the same three checks as resume, then calls stop on the listener bean.
     */
    public boolean suspendWebtobListener(String listenerId) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        HashMap connectors = target.getConnectors();
        if (connectors == null)
            return false;
        Connector connector = (Connector) connectors.get(listenerId);
        if (connector == null)
            return false;
        if (!connector.getListenerType().equals("WebtobListener"))
            return false;
        WebListenerMo mbean = connector.getMBean();

        try {
            mbean.stop();
            return true;
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1509_LEVEL))
                logger.log(JeusMessage_WebContainer0._1509_LEVEL, JeusMessage_WebContainer0._1509, new Object[]{"suspend", listenerId}, e);

            return false;
        }
    }

    /**
     * The listener type check comes before the cast to WebtobConnector. The text is parsed as a
     * server index: "2" calls failback(2), while "x" or "-1" leave serverIndex at -1 and skip
     * failback, and the method still returns true.
     */
    public boolean webtobFailback(String listenerId, String webtobFailback) {

        LoginUtil.checkPermissionWithRuntimeException(contextGroupControlPermission);

        HashMap connectors = target.getConnectors();
        if (connectors == null)
            return false;
        Connector connector = (Connector) connectors.get(listenerId);
        if (connector == null)
            return false;
        if (!connector.getListenerType().equals("WebtobListener"))
            return false;

        WebtobConnector wcon = (WebtobConnector) connector;
        int serverIndex = -1;
        try {
            serverIndex = (Integer.parseInt(webtobFailback));
        } catch (Exception e) {
            serverIndex = -1;
        }
        if (serverIndex >= 0) {
            wcon.failback(serverIndex);
        }

        return true;
    }
}
