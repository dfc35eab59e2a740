/*
 * Wraps a WebtoB connection group as a JMX managed object registered under the server and manager
 * keys. Most methods forward directly to the wrapped group. getstats refreshes one shared
 * statistics object from a fresh pool snapshot and returns it. The three createMBean overloads
 * pick the object's class from the compile-time type of the target, so a target passed as Object
 * always gets this base class, even when it is a shared or clustered group.
 */
package jeus.management.j2ee.servlet;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.webt.WebtClusteredResource;
import jeus.management.j2ee.webt.WebtSharedResource;
import jeus.security.util.LoginUtil;

import tmax.webt.WebtConnectionGroup;
import tmax.webt.io.AbstractSharedConnectionGroup;
import tmax.webt.io.ClusteredWebtConnectionGroup;
import tmax.webt.io.WebtConnectionPoolInfo;

public class WebtConnectionGroupMo extends J2EEManagedObjectSupport implements
		WebtConnectionGroupMoMBean {
	
	public final static String J2EE_TYPE = "JeusService";
	public final static String JEUS_TYPE = "WebtConnectionGroup";
	protected final static String[] parentKeyMap = { "J2EEServer", "JeusManager" };

	private final WebtConnectionGroup target;
	/**
	 * Only one stats instance exists per MBean; each getstats call overwrites its counts, so
	 * earlier returned references also show the newest values.
	 */
	private final WebtConnectionGroupStatsImpl connStats = new WebtConnectionGroupStatsImpl();

	public WebtConnectionGroupMo(WebtConnectionGroup target, ObjectName parent) {
		super(parent);
		this.target = target;
	}

	/**
	 * Adds no permissions of its own; getstats relies on the permission prepared by the
	 * superclass.
	 */
	protected void makePermissions() {
		super.makePermissions();
	}

	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) 
	throws InstanceAlreadyExistsException {
		WebtConnectionGroupMo object = new WebtConnectionGroupMo((WebtConnectionGroup)target, parent);
		return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, "WebtConnectionGroup");
	}
	
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, AbstractSharedConnectionGroup target)
	throws InstanceAlreadyExistsException {
		WebtConnectionGroupMo object = new WebtSharedResource(target, parent);
		return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, "WebtConnectionGroup");
	}
	
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, ClusteredWebtConnectionGroup target)
	throws InstanceAlreadyExistsException {
		WebtConnectionGroupMo object = new WebtClusteredResource (target, parent);
		return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, "WebtConnectionGroup");
	}
	
	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		// These casts assume the stats implementation hands back CountStatisticImpl instances,
		// which the code then mutates in place.
		CountStatisticImpl total = (CountStatisticImpl)connStats.getTotalConnectionCount();
		CountStatisticImpl free = (CountStatisticImpl)connStats.getFreeConnectionCount();
		CountStatisticImpl used = (CountStatisticImpl)connStats.getUsedConnectionCount();
		
		// The pool info is read once, so total, free and used all come from the same snapshot.
		WebtConnectionPoolInfo info = target.getConnectionPoolInfo();
		total.setValue(info.getCurrentPoolSize());
		free.setValue(info.getFreeConnectionNum());
		used.setValue(info.getActiveConnectionNum());
		
		return connStats;
	}
	
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent =
			JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
		
		// Joins the parent's permission name and the group name with a dot; for example, "srv" and
		// "grp1" give "srv.grp1".
		return parent.getPermissionName() + "." + target.getName();
	}

	public int size() {
		return target.size();
	}

	public int available() {
		return target.available();
	}

	public String getName() {
		return target.getName();
	}

	public String getType() {
		return target.getType();
	}

	public boolean isActive() {
		return target.isActive();
	}

	public void checkConnections(boolean checkAlive) {
		target.checkConnections(checkAlive, false);
	}

	public WebtConnectionPoolInfo getConnectionPoolInfo() {
		return target.getConnectionPoolInfo();
	}
}
