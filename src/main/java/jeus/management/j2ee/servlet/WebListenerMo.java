/*
 * Exposes one web connector as a JMX managed object that registers under the web engine, server
 * and manager keys. The constructor captures the connector and its connection descriptor. Every
 * getter and setter then works on those two objects behind a permission check: reads need the info
 * permission and timeout writes need the control permission. Children added to the MBean are also
 * recorded as thread-pool names. For WebtoB connectors, the start and stop hooks resume and
 * suspend the connector's pools.
 */
package jeus.management.j2ee.servlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.servlet.connection.Connector;
import jeus.servlet.connection.WebtobConnector;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.WebtobThreadPoolManager;

public class WebListenerMo extends J2EEManagedObjectSupport implements WebListenerMoMBean {
    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "WebListener";
    /**
     * Parent key names handed to the superclass's createMBean when the ObjectName of this MBean is
     * built.
     */
    protected final static String[] parentKeyMap = {"WebEngine", "J2EEServer", "JeusManager"};

    private Connector target;
    private ConnectionDescriptor desc;
    private String type;
    /**
     * ObjectNames of children in the order they were added; a name added twice appears twice, and
     * removeChild drops only the first match.
     */
    private Vector threadPools = new Vector();
    private ResourcePermission webListenerInfoPermission;
    private ResourcePermission webListenerControlPermission;

    /**
     * The target must be a Connector, or the cast throws ClassCastException. The descriptor is
     * fetched once here, so later timeout reads and writes all go to that same object.
     */
    public WebListenerMo(Object target, ObjectName parent) {
        super(parent);
        this.target = (Connector) target;
        desc = this.target.getConnectionDescriptor();
    }

    public String[] getThreadPools() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webListenerInfoPermission);
        return JMXUtility.getAsStringArray(threadPools);
    }

    public ObjectName getPoolByName(String poolId) {
        Enumeration pools = threadPools.elements();
        while (pools.hasMoreElements()) {
            ObjectName objName = (ObjectName) pools.nextElement();
            // Matches on the "name" key property of each recorded child and returns the first hit,
            // or null after the loop when none match.
            if (objName.getKeyProperty("name").equals(poolId))
                return objName;
        }
        return null;
    }

    public String getType() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webListenerInfoPermission);
        return this.type;
    }

    /**
     * The type is set before registration, so getType already returns it once the MBean is
     * registered.
     */
    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target, String _type) throws InstanceAlreadyExistsException {
        WebListenerMo object = new WebListenerMo(target, parent);
        object.setType(_type);
        return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, "WebListener");
    }

    protected String initPermissionName() {
        J2EEManagedObjectMBean module = JMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        String name = module.getPermissionName();
        // For example, a parent permission name "srv" and an MBean name "L1" give
        // "srv.webListener.L1".
        name = name + ".webListener." + this.myNameString;
        return name;
    }

    protected void makePermissions() {
        super.makePermissions();
        // Both permissions derive from permissionName, so it must be set before this runs;
        // otherwise the checks in the getters and setters have no resource to test.
        webListenerInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "webListenerInfo");
        webListenerControlPermission = PermissionMaker.makeResourcePermission(permissionName, "webListenerControl");
    }

    public void setType(String _type) {
        this.type = _type;
    }

    public void addChild(ObjectName pChild) {
        JMXUtility.getJeusType(pChild);
        threadPools.add(pChild);
        super.addChild(pChild);
    }

    public void removeChild(ObjectName pChild) {
        JMXUtility.getJeusType(pChild);
        threadPools.remove(pChild);
        super.removeChild(pChild);
    }

    public int getPort() throws Exception {
        LoginUtil.checkPermissionWithRuntimeException(webListenerInfoPermission);
        return target.getPort();
    }

    public boolean isSecure() {
        return desc.isEnableSecure();
    }

    // Resumes the WebtoB thread pools when the listener starts.
    protected void preStart() throws Exception {
        // Only WebtoB connectors have their pools resumed; any other connector passes through with
        // no action.
        if (target instanceof WebtobConnector) {
            ThreadPoolManager[] tpools = target.getThreadPoolManager();
            for (int i = 0; i < tpools.length; i++) {
                // Each pool of a WebtoB connector is cast to the WebtoB manager, and a pool of any
                // other kind would throw ClassCastException.
                WebtobThreadPoolManager pm = (WebtobThreadPoolManager) tpools[i];
                pm.resume();
            }
        }
    }

    // Suspends the WebtoB thread pools when the listener stops.
    protected void preStop() throws Exception {
        if (target instanceof WebtobConnector) {
            ThreadPoolManager[] tpools = target.getThreadPoolManager();
            for (int i = 0; i < tpools.length; i++) {
                WebtobThreadPoolManager pm = (WebtobThreadPoolManager) tpools[i];
                pm.suspend();
            }
        }
    }

    public int getpostdataReadTimeout() {
        LoginUtil.checkPermissionWithRuntimeException(webListenerInfoPermission);
        return desc.getPostdataReadTimeout();
    }

    public int getreadTimeout() {
        LoginUtil.checkPermissionWithRuntimeException(webListenerInfoPermission);
        return desc.getReadTimeout();
    }

    public long getreconnectTimeout() {
        LoginUtil.checkPermissionWithRuntimeException(webListenerInfoPermission);
        return desc.getReconnectTimeout();
    }

    public void setpostdataReadTimeout(int value) {
        LoginUtil.checkPermissionWithRuntimeException(webListenerControlPermission);
        // The descriptor stores timeouts as strings, so the int is converted; for example, 30
        // becomes "30".
        desc.setPostdataReadTimeout(value + "");
    }

    public void setreadTimeout(int value) {
        LoginUtil.checkPermissionWithRuntimeException(webListenerControlPermission);
        desc.setReadTimeout(value + "");
    }

    public void setreconnectTimeout(long value) {
        LoginUtil.checkPermissionWithRuntimeException(webListenerControlPermission);
        desc.setReconnectTimeout(value + "");
    }

}
