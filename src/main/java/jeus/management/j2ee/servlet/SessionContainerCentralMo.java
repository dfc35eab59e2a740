/*
 * Management object for a session container whose sessions live on a central session server. It
 * keeps the local container's registration keys and permission name, but reports the remote
 * session statistics, the CENTRAL type and the server's information, while the peer connection
 * table stays the inherited empty one.
 */
package jeus.management.j2ee.servlet;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.util.LoginUtil;
import jeus.servlet.session2.SessionContainerCentral;

/**
 * A session container that keeps its sessions on a central session server.
 */
public class SessionContainerCentralMo extends SessionContainerMo implements SessionContainerCentralMoMBean {
	public static final String JEUS_TYPE = "SessionContainerCentral";

	public SessionContainerCentralMo(ObjectName parent, SessionContainerCentral target) {
		super(parent, target);
	}

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		return new SessionContainerCentralMo(parent, (SessionContainerCentral) target).createMBean(name, J2EE_TYPE,
				parent, parentKeyMap, JEUS_TYPE);
	}

	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		// The permission check runs first; the target then fills a new value object whose five
		// counts start at 0.
		return ((SessionContainerCentral) target).updateStats(new SessionContainerCentralStatsImpl());
	}

	public int getContainerType() {
		return CENTRAL;
	}

	public SessionServerInfo getCentralServerInfo() {
		return ((SessionContainerCentral) target).getServerInfo();
	}
}
