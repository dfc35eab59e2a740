/*
 * Exposes one JMS client entry as a management MBean. The static createMBean builds the resource
 * around the entry and registers it under the parent name, and the host and port getters read
 * straight from the entry. addChild and removeChild keep a list of connection-resource children
 * alongside the inherited child bookkeeping. Statistics live in one JMSClientStatsImpl: getstats
 * refreshes the entry before returning it, and each count getter creates its statistic on first
 * use under a lock on that stats object.
 */
package jeus.management.j2ee.jms;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.server.JMSClientEntry;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEResource;

/** MBean Implementation Class for a JMSClientResource */
public class JMSClientResource extends J2EEResource implements JMSClientResourceMBean {
	private JMSClientEntry target = null;
	/**
	 * Created with the instance and never reassigned, so it can serve as the lock object that the
	 * count getters synchronize on.
	 */
	private JMSClientStatsImpl stats = new JMSClientStatsImpl();

	public static final String JEUS_TYPE = "JMSClientResource";
	public static final String J2EE_TYPE = "JeusService";

	/**
	 * Enclosing MBean type names in nesting order, handed to the inherited createMBean together
	 * with the parent name.
	 */
	protected static String[] parentKeyMap = {
			"JeusManager",
			"J2EEServer",
			"JMSResource"
	};

	/**
	 * Object names of children whose type is JMSConnectionResource.JEUS_TYPE, filled by addChild
	 * and emptied by removeChild.
	 */
	private Vector connectionNames = new Vector();

	/** factory method for creating a JMSClientRscMBean object */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		JMSClientResource mbean = new JMSClientResource(target, parent);
		return mbean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE, false);
	}

	public JMSClientResource(Object _target, ObjectName parent) {
		super(J2EE_TYPE, parent);
		// The cast throws ClassCastException for a non-null target of any other type.
		target = (JMSClientEntry) _target;
	}

	protected void postStart() {
	}

	protected void preStart() {
	}

	protected void postStop() {
	}

	protected void preStop() {
	}

	public String getHostAddress() {
		return target.getHostAddress();
	}

	public int getPort() {
		return target.getPort();
	}

	public void addChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		// Only connection children are recorded here; every child, whatever its type, is still
		// passed to the superclass.
		if(lType.equals(JMSConnectionResource.JEUS_TYPE)) {
			connectionNames.add(pChild);
		}
		super.addChild(pChild);
	} 
	
	public void removeChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals(JMSConnectionResource.JEUS_TYPE)) {
			connectionNames.remove(pChild);
		}
		super.removeChild(pChild);
	}

	public Stats getstats() {
		// The refresh runs first so the returned statistics reflect the entry's current state.
		target.refresh();
		return stats; 
	}

	public javax.management.j2ee.statistics.CountStatistic getConnectionCount()
	{
		CountStatistic stat = null;
		if(stats == null) return null;
		// An unlocked lookup serves the common case. The second lookup inside the lock stops two
		// racing callers from both creating and storing the statistic.
		stat = stats.getConnectionCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getConnectionCount();
			if (stat != null) return stat;
			return stats.createConnectionCount();
		}
	}

	public javax.management.j2ee.statistics.CountStatistic getCommitCount() {
		CountStatistic stat = null;
		if(stats == null) return null;
		stat = stats.getCommitCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getCommitCount();
			if (stat != null) return stat;
			return stats.createCommitCount();
		}
	}

	public javax.management.j2ee.statistics.CountStatistic getRollbackCount() {
		CountStatistic stat = null;
		if(stats == null) return null;
		stat = stats.getRollbackCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getRollbackCount();
			if (stat != null) return stat;
			return stats.createRollbackCount();
		}
	}

	public javax.management.j2ee.statistics.CountStatistic getTransactionCount() {
		CountStatistic stat = null;
		if(stats == null) return null;
		stat = stats.getTransactionCount();
		if (stat != null) return stat;
		synchronized(stats) {
			stat = stats.getTransactionCount();
			if (stat != null) return stat;
			return stats.createTransactionCount();
		}
	}

	public String[] getJMSConnectionResourceNames() {
		return JMXUtility.getAsStringArray(connectionNames);
	}
}
