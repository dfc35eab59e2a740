/*
 * Exposes one server-side JMS connection as an MBean, registered through the static createMBean.
 * addChild and removeChild track session-resource children. Session statistics are handed in
 * separately through addJMSSessionStats and removeJMSSessionStats and are kept by the connection's
 * JMSConnectionStatsImpl. getstats refreshes the connection, when one is present, before returning
 * those statistics.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.server.jms.JMSConnection;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEResource;
import jeus.management.j2ee.statistics.JMSConnectionStatsImpl;

/** MBean Implementation Class for a JMSConnectionResource */
public class JMSConnectionResource extends J2EEResource implements JMSConnectionResourceMBean {
	JMSConnection target = null;

	public static final String JEUS_TYPE = "JMSConnectionResource";
	public static final String J2EE_TYPE = "JeusService";

	/**
	 * Built in the constructor with a reference back to this resource and never reassigned, so the
	 * session-count getter can lock on it.
	 */
	private JMSConnectionStatsImpl stats;

	protected static String[] parentKeyMap = {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSClientResource"
	};

	/**
	 * Object names of children whose type is JMSSessionResource; the type is matched by a literal
	 * string.
	 */
	private Vector sessionNames = new Vector();

	/** factory method for creating a JMSConnectionRscMBean object */
	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JMSConnectionResource jmsConnectionRscMBean = new JMSConnectionResource(target, parent);
		return jmsConnectionRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSConnectionResource(Object _target, ObjectName parent) {
		super(J2EE_TYPE, parent);
		target = (JMSConnection)_target;
		stats = new JMSConnectionStatsImpl(this);
	}

	protected void postStart() { }
	protected void preStart() { }
	protected void postStop() { }
	protected void preStop() { }

	public void addChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals("JMSSessionResource")) {
			sessionNames.add(pChild);
		}
		super.addChild(pChild);
	} 
	
	public void removeChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals("JMSSessionResource")) {
			sessionNames.remove(pChild);
		}
		super.removeChild(pChild);
	}

	/**
	 * Session statistics travel separately from the session MBean names: this call feeds the
	 * aggregated stats, not sessionNames.
	 */
	public void addJMSSessionStats(JMSSessionStats stats) {
		this.stats.addJMSSessionStats(stats);
	}

	public void removeJMSSessionStats(JMSSessionStats stats) {
		this.stats.removeJMSSessionStats(stats);
	}

	public Stats getstats() { 
		// A null target skips the refresh, and the statistics are returned as they stand.
		if(target != null) target.refresh();
		return stats;
	}

	public String[] getJMSSessionResourceNames() {
		return JMXUtility.getAsStringArray(sessionNames);
	}

	public javax.management.j2ee.statistics.CountStatistic getSessionCount() {
		CountStatistic stat = null;
		if(stats == null) return null;
		// Uses the same pattern as the other count getters, a lookup followed by a locked recheck,
		// so the session count is created once.
		stat = stats.getSessionCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getSessionCount();
			if (stat != null) return stat;
			return stats.createSessionCount();
		}
	}

	public boolean isTransactional() {
		// With no connection attached, the resource reports itself as non-transactional.
		if (target == null) {
			return false;
		}
		else {
			return target.isTransacted();
		}
	}
}
