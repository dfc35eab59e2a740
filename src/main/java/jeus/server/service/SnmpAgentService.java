/*
 * Exposes an SNMP agent as a managed object whose getters and setters each check one resource
 * permission and then pass the call straight to the wrapped agent. The static createMBean wraps
 * the given agent in a new instance and registers it under the JeusManager and J2EEServer parent
 * keys. initPermissionName derives this object's permission name from its parent's permission
 * name, and makePermissions builds the agent permission from it. Every accessor reads that
 * permission field, so it must be filled in by makePermissions before any getter or setter is
 * used.
 */
package jeus.server.service;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.snmp.agent.SnmpAgent;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;

public class SnmpAgentService extends J2EEManagedObjectSupport implements SnmpAgentServiceMBean {

    public final static String J2EE_TYPE = "JeusService";
    public final static String JEUS_TYPE = "SnmpAgentService";

    /**
     * Parent key names handed to the base createMBean together with the parent ObjectName.
     */
    protected static String[] parentKeyMap = {"JeusManager", "J2EEServer"};

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    private String exportName;
    private SnmpAgent target;

    /**
     * Null until makePermissions runs; every getter and setter below checks it before reaching the
     * agent.
     */
    private ResourcePermission smnpAgentPermission;
    
    
    /**
     * Creates the service for the given SNMP agent under the given name.
     */
    public SnmpAgentService(String srvName, SnmpAgent targetSnmpAgent) {
        exportName = srvName;
        target = targetSnmpAgent;
    }
    
    /**
     * Leaves exportName unset; the static createMBean uses the two-argument constructor instead.
     */
    public SnmpAgentService(SnmpAgent targetSnmpAgent) {
        target = targetSnmpAgent;
    }
    
    /**
     * {@inheritDoc}
     */
    protected String initPermissionName() {
        // Asks the parent MBean, through a proxy, for its permission name and appends a fixed
        // suffix: a parent named "p" gives "p.service.SnmpAgentService".
        J2EEManagedObjectMBean module = JMXUtility.getProxy(
                mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return module.getPermissionName() + ".service." + JEUS_TYPE;

    }

    @Override
    protected void makePermissions() {
        // The base permissions are made first, then the agent permission is derived from
        // permissionName with the name "smnpAgent".
        super.makePermissions();
        smnpAgentPermission = PermissionMaker.makeResourcePermission(permissionName, "smnpAgent");
    }

    /**
     * Create JEUSService MBean.
     *
     * @param srvName
     *            the name of the Mbean
     * @param parent
     *            the MBean's parent ObjectName
     * @param agent
     *            the SnmpAgent managed by the MBean
     * @return the created JEUSService
     * @exception InstanceAlreadyExistsException
     *                if already id MBean is in the mBeanServer
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object agent) throws InstanceAlreadyExistsException {

        // The agent argument is cast here, so an object that is not an SnmpAgent fails with
        // ClassCastException before anything is registered.
        SnmpAgentService mo = new SnmpAgentService(srvName, (SnmpAgent)agent);

        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    @Override
	public long getSnmpVersion() {
        // The same permission check precedes each getter and setter, and the agent is reached only
        // after it.
        LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
        return target.getSnmpVersion();
	}
	@Override
	public boolean isSecurityEnabled() {
        LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
        return target.isSecurityEnabled();
	}
	@Override
    public int getMaxPacketSize() {
        LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
        return target.getMaxPacketSize();
	}
	@Override
	public Vector getTrapDemonIpAddress() {
        LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
        return target.getTrapDemonIpAddress();
	}
	@Override
	public Vector getTrapDemonPorts() {
	    LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
	    return target.getTrapDemonPorts();
	}

	@Override
	public void setSnmpVersion(long snmpVersion) {
	    // Setters use the same permission as the getters; there is no separate permission for
	    // writing.
	    LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
	    target.setSnmpVersion(snmpVersion);
	}
	@Override
	public void setMaxPacketSize(int maxPacketSize) {
	    LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
	    target.setMaxPacketSize(maxPacketSize);
	}
	@Override
	public void setSecurityEnable(boolean securityEnable) {
	    LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
	    target.setSecurityEnable(securityEnable);
	}
	@Override
	public void setTrapDemonIpAddresses(Vector tdIpAddresses) {
	    LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
	    target.setTrapDemonIpAddresses(tdIpAddresses);
	}
	@Override
	public void setTrapDemonPorts(Vector tdPorts) {
	    LoginUtil.checkPermissionWithRuntimeException(smnpAgentPermission);
	    target.setTrapDemonPorts(tdPorts);
	}
}
