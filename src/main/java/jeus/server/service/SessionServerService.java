/*
 * Starts and stops a CentralSessionServer as a managed service. startService checks the permission
 * and reads the local descriptor. It creates and exports the server only when the descriptor has a
 * session-server entry and no instance has started one yet, which is tracked by a static flag. A
 * per-instance flag records whether this instance started the server. stopService unexports the
 * server, resets the flags and destroys the MBean. getstats and getHandlerNames give null or an
 * empty list when there is no server.
 */
package jeus.server.service;

import java.util.ArrayList;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.jeusserver.SessionServerDescriptor;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServerException;
import jeus.sessionserver.central.CentralSessionServer;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusNetPropertyValues;

public class SessionServerService extends JEUSService implements
		SessionServerServiceMBean {
	/**
	 * Shared by all instances, so a second startService does not create another server while one
	 * started here is still running.
	 */
	private static boolean isSessionServerStarted = false;

	private CentralSessionServer sessionsvr;
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "SessionServerService";

	/**
	 * Marks this instance as the one that started the server; stopService unexports and clears the
	 * shared flag only when it is set.
	 */
	private boolean started = false;

	private ResourcePermission sessionServerPermission;
	
	/**
	 * One stats object reused across getstats calls and filled by the server's updateStats.
	 */
	private SessionServerStatsImpl ssStats = new SessionServerStatsImpl();

	public static J2EEManagedObject createMBean(String srvName,
			ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		SessionServerService mo = new SessionServerService();
		return mo.createMBean(srvName, J2EE_TYPE, parent,
				parentKeyMap, JEUS_TYPE);
	}

	@Override
	protected String initPermissionName() {
		J2EEManagedObjectMBean parent = JMXUtility
				.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class,
						false);
		// Example: parent permission name "p" and MBean name "s" give "p.sessionsvr.s".
		return parent.getPermissionName() + ".sessionsvr." + myNameString;
	}

	@Override
	protected void makePermissions() {
		super.makePermissions();
		sessionServerPermission = PermissionMaker.makeResourcePermission(
				permissionName, "sessionServer");
	}

	public void startService(Object obj) throws JeusServerException {
		LoginUtil.checkPermissionWithRuntimeException(sessionServerPermission);
		JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		SessionServerDescriptor ssDesc = desc.getSessionServerDescriptor();

		try {
			// With no session-server descriptor, or with a server already started, the method
			// returns without error and this instance's started flag stays false.
			if (ssDesc != null && !isSessionServerStarted) {
				this.sessionsvr = new CentralSessionServer(ssDesc);
				sessionsvr
						.export(JeusNetPropertyValues.LOCAL_HOSTNAME,
								this);

				// Both flags are set only after the export returns, so a failed export leaves them
				// false.
				isSessionServerStarted = true;

				this.started = true;
				if (logger.isLoggable(JeusMessage_Manager._188_LEVEL)) {
					logger.log(JeusMessage_Manager._188_LEVEL,
								JeusMessage_Manager._188);
				}
			}

		} catch (Throwable e) {
			// Any failure runs stopService, which also destroys this MBean, before the cause is
			// rethrown wrapped in a JeusServerException.
			stopService();
			throw new JeusServerException(JeusMessage_Manager._189, e);
		}
	}

	public void stopService() {
		LoginUtil.checkPermissionWithRuntimeException(sessionServerPermission);
		try {
			if (sessionsvr != null && started) {
				sessionsvr.unexport();
				sessionsvr = null;
			}
		} catch (Throwable ex1) {
			if (logger.isLoggable(JeusMessage_Manager._190_LEVEL)) {
				logger.log(JeusMessage_Manager._190_LEVEL,
							JeusMessage_Manager._190, ex1);
			}
		} finally {
			// The flags are reset (the shared one only by the instance that started the server)
			// and the MBean is destroyed even when unexport throws, so stopping always ends this
			// instance.
			if (this.started) {
				isSessionServerStarted = false;
			}
			this.started = false;
			destroyMBean();
		}
	}

	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		// Returns null while no server is running, so callers must handle a null Stats.
		if(sessionsvr != null) {
			return this.sessionsvr.updateStats(ssStats);
		} else {
			return null;
		}
	}

	public List getHandlerNames() {
		LoginUtil.checkPermissionWithRuntimeException(sessionServerPermission);
		// Gives an empty list, not null, when no server exists.
		if (sessionsvr == null)
			return new ArrayList();
		return sessionsvr.getHandlerNames();
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}
}
