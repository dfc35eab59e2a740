/*
 * Exposes a SessionManager as a management MBean whose getters and setters pass straight through
 * to the wrapped manager. The permission name is built from the parent MBean's permission name.
 * makePermissions then builds getstatsPermission from it, and getstats checks that permission
 * before asking the manager to update this MBean's single stats object.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.sessionserver.central.SessionManager;

public class SessionManagerMo extends J2EEManagedObjectSupport implements SessionManagerMoMBean {

	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "SessionManager";

	/**
	 * Key map passed to createMBean along with the parent name when this MBean is registered.
	 */
	protected static final String parentKeyMap[] = {
		 "SessionServerService",
		 "J2EEServer",
		 "JeusManager"};

	private SessionManager target;	
	private SessionManagerStatsImpl smStats;
	

	public SessionManagerMo(Object target, ObjectName parent) {
		super(parent);
		// target must be a SessionManager, or construction fails with a ClassCastException.
		this.target = (SessionManager)target;
		// A single stats object per MBean; each getstats call hands this same object to the
		// manager's updateStats.
		smStats = new SessionManagerStatsImpl();
	}

	public static J2EEManagedObject createMBean(
			String mBeanName, ObjectName parent, Object target) 
										throws InstanceAlreadyExistsException 
	{
		SessionManagerMo object = new SessionManagerMo(target, parent);
		return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, "SessionManager");
	}

	protected String initPermissionName() {
		J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		// Example: parent permission name "p" and MBean name "m" give "p.sessionmgr.m".
		return parent.getPermissionName() +".sessionmgr."+myNameString;
	}
	
	protected void makePermissions() {
		super.makePermissions();
		getstatsPermission = PermissionMaker.makeResourcePermission(permissionName, "session_manager");
	}
	
	public Stats getstats() {
		// Throws a runtime exception when the caller lacks the permission, before the manager is
		// touched.
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		return target.updateStats(smStats);
	}

	public String getBackupManagerName() {
		return target.getBackupManagerName();
	}

	public String getManagerName() {
		return target.name;
	}
	
	public boolean isBackupConnected() {
		return target.isBackupConnected();
	}

	public int getbackupTrigger() {
		return target.getBackupTrigger();
	}
	public int getcheckTo() {
		return target.getCheckTO();
	}
	public int getpassivationTo() {
		return target.getPassivationTO();
	}
	public int getremvalTo() {
		return target.getRemovalTO();
	}

	public void setbackupTrigger(int value) {
		target.setBackupTrigger(value);
	}
	public void setcheckTo(int value) {
		target.setCheckTO(value);
	}
	public void setpassivationTo(int value) {
		target.setPassivationTO(value);
	}
	public void setremovalTo(int value) {
		target.setRemovalTO(value);
	}
}
