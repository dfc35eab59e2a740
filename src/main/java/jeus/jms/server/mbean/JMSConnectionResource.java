/*
 * Exposes a server-side JMS connection as a management bean below its client resource. Child bean
 * names reported through addChild and removeChild are sorted by type into session and
 * connection-consumer lists, which the getters return as copies. Session and connection-consumer
 * statistics are fed into the connection's aggregate stats object, whose count statistics are
 * created when first requested.
 */
package jeus.jms.server.mbean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.server.JMSConnection;
import jeus.jms.server.mbean.stats.JMSConnectionStatsImpl;
import jeus.management.JMXUtility;

public class JMSConnectionResource extends JMSManagedObject implements JMSConnectionResourceMBean {

    public static final String JEUS_TYPE = "JMSConnectionResource";
    public static final String J2EE_TYPE = "JeusService";

	private final JMSClientResource parent;
	private final JMSConnection target;
	private final JMSConnectionStatsImpl stats;
	/**
	 * Vector gives synchronized add and remove. The getters copy it into a new ArrayList, so
	 * callers never hold the live list.
	 */
	private Vector sessionNames = new Vector();
	private Vector connectionConsumerNames = new Vector();

	protected static String[] parentKeyMap =
		new String[] {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSServerResource",
			"JMSClientResource" };
	
	public static JMSConnectionResource createMBean(String mBeanName, JMSClientResource parent, JMSConnection target) throws InstanceAlreadyExistsException {
		JMSConnectionResource resource = new JMSConnectionResource(parent, target);
		resource.createMBean(mBeanName, J2EE_TYPE, parent.getObjectName(), parentKeyMap, JEUS_TYPE);
		return resource;		
	}
	
	public JMSConnectionResource(JMSClientResource parent, JMSConnection target) {
		this.parent = parent;
		this.target = target;
		this.stats = new JMSConnectionStatsImpl(this);
	}

	/**
	 * The permission name is the client's permission name plus ".C" and the connection ID, e.g.
	 * parent "P" and ID 3 give "P.C3".
	 */
	protected String initPermissionName() {
		return new StringBuffer().append(parent.getPermissionName()).
								append(".C").
								append(target.getConnectionID()).
								toString();
	}

	/**
	 * Any child whose JEUS type is not JMSSessionResource is recorded as a connection consumer.
	 * The base class is notified afterwards in both cases.
	 */
	public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals("JMSSessionResource")) {
			sessionNames.add(pChild);
		}
		else {
			connectionConsumerNames.add(pChild);
		}
		super.addChild(pChild);
	}
	
	/**
	 * Classifies children exactly as addChild does, so a name lands in the list it was added to.
	 * Removing a name that is absent from the Vector changes nothing.
	 */
	public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
		if(lType.equals("JMSSessionResource")) {
			sessionNames.remove(pChild);
		}
		else {
			connectionConsumerNames.remove(pChild);
		}
		super.removeChild(pChild);
	}
	
	/**
	 * Forwards to the aggregate stats. The consumer pair below maps to that object's
	 * connection-consumer methods.
	 */
	public void addJMSSessionStats(Stats stats) {
		this.stats.addJMSSessionStats(stats);
	}
	
	public void removeJMSSessionStats(Stats stats) {
		this.stats.removeJMSSessionStats(stats);
	}
	
	public void addJMSConsumerStats(Stats stats) {
		this.stats.addJMSConnectionConsumerStats(stats);
	}

	public void removeJMSConsumerStats(Stats stats) {
		this.stats.removeJMSConnectionConsumerStats(stats);
	}
	
	// return staticstics for this connection
	public Stats getstats() {
		return stats;
	}
	// return the name of this connection
	public String getName() {
		return target.toString();
	}
	// return names of the sessions associated with this connection
	public List getJMSSessionResourceNames() {
		return new ArrayList(sessionNames);
	}
	// return names of the connection consumers associated with this connection
	public List getJMSConnectionConsumerResourceNames() {
		return new ArrayList(connectionConsumerNames);
	}

	// return the number of sessions associated with this connection
	public CountStatistic getSessionCount() {
		CountStatistic stat = stats.getSessionCount();
		if(stat != null) return stat;
		
		synchronized(stats) {
			stat = stats.getSessionCount();
			if(stat != null) return stat;
			return stats.createSessionCount();
		}		
	}
	// return the number of connection consumers associated with this connection
	public CountStatistic getConnectionConsumerCount() {
		CountStatistic stat = stats.getConnectionConsumerCount();
		if(stat != null) return stat;
		
		synchronized(stats) {
			stat = stats.getConnectionConsumerCount();
			if(stat != null) return stat;
			return stats.createConnectionConsumerCount();
		}		
	}
	// return digest of the connection
	public String getDigest() {
		return target.getDigest();
	}
	// return this connection is transactional
	public boolean isTransactional() {
		return target.isTransacted();
	}
	
	
	
	public String toString() {
		return target.toString();
	}
	
	
}
