/*
 * Management object for a distributed session container, whose sessions are shared with other
 * servers. It is registered under the same parent keys as the local container but with the
 * SessionContainerP2P subtype, and its statistics and per-server connection status come from the
 * distributed session manager; central server information stays the inherited null.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.util.LoginUtil;
import jeus.sessionmanager.distributed.DistributedWebSessionManager;

/**
 * A distributed session container, which shares its sessions with the other servers.
 */
public class SessionRouterMo extends SessionContainerMo implements SessionRouterMoMBean {
	public static final String JEUS_TYPE = "SessionContainerP2P";

	public SessionRouterMo(ObjectName parent, DistributedWebSessionManager target) {
		super(parent, target);
	}

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		return new SessionRouterMo(parent, (DistributedWebSessionManager) target).createMBean(name, J2EE_TYPE, parent,
				parentKeyMap, JEUS_TYPE);
	}

	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		// Checks the permission first, then lets the manager fill a new router holder and returns
		// its serializable copy.
		return ((DistributedWebSessionManager) target).updateStats(new SessionRouterStatsHolder()).toValueObject();
	}

	public int getContainerType() {
		return ROUTER;
	}

	public Hashtable getP2PConnectionStatus() {
		return ((DistributedWebSessionManager) target).getConnectionStatus();
	}
}
