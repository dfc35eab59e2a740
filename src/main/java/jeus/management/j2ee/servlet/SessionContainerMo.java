/*
 * Management object for a session container that keeps its sessions itself, and the base of the
 * central and distributed variants, which reuse its registration keys, permission name and target
 * field. A local container has no central server information and an empty peer connection table.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.util.LoginUtil;
import jeus.servlet.session2.SessionContainer;
import jeus.sessionmanager.SessionMonitoring;

/**
 * The session container of a web engine or context group that keeps its sessions itself.
 */
public class SessionContainerMo extends J2EEManagedObjectSupport implements SessionContainerMoMBean {
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "SessionContainer";
	protected static final String[] parentKeyMap = {"JeusManager", "J2EEServer", "WebEngine", "ContextGroup"};

	/** A session2 container or a session manager. */
	protected final Object target;

	public SessionContainerMo(ObjectName parent, Object target) {
		super(parent);
		this.target = target;
	}

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		return new SessionContainerMo(parent, target).createMBean(name, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	/**
	 * Asks the parent MBean for its permission name through a JMX proxy and appends the session
	 * segment and myNameString, so parent a.b and name c give a.b.session.c.
	 */
	protected String initPermissionName() {
		return JMXUtility.getProxy(mbs, parentObjectName, jeus.management.j2ee.J2EEManagedObjectMBean.class, false)
				.getPermissionName() + ".session." + myNameString;
	}

	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);
		// A SessionMonitoring target fills a live holder that is then copied into a value object;
		// any other target is cast to SessionContainer and fills the value object directly, so a
		// target of neither type throws ClassCastException.
		if (target instanceof SessionMonitoring) {
			return ((SessionMonitoring) target).updateStats(new SessionContainerStatsHolder()).toValueObject();
		}
		return ((SessionContainer) target).updateStats(new SessionContainerStatsImpl());
	}

	public int getContainerType() {
		return LOCAL;
	}

	public SessionServerInfo getCentralServerInfo() {
		return null;
	}

	public Hashtable getP2PConnectionStatus() {
		return new Hashtable();
	}
}
