package jeus.jms.server.mbean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.server.JMSClientEntry;
import jeus.jms.server.mbean.stats.JMSClientStatsImpl;
import jeus.management.JMXUtility;

/**
 *
 * This class represent J2EE access point (client) to the JMS Server. 
 *
 */
public class JMSClientResource extends JMSManagedObject implements JMSClientResourceMBean {
	private final JMSServerResource parent;
	private final JMSClientEntry target;
	private final JMSClientStatsImpl stats;
	/**
	 * Holds only children whose JEUS type is JMSConnectionResource. Other children are tracked
	 * only by the base class.
	 */
	private final Vector connectionNames;

    public static final String JEUS_TYPE = "JMSClientResource";
    public static final String J2EE_TYPE = "JeusService";

	public static final String PREFIX = "JMSClient-";

	/**
	 * Key names of the ancestor levels, passed to createMBean, from the outermost level down to
	 * the direct parent type.
	 */
	protected static String[] parentKeyMap =
		new String[] {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSServerResource" };
	// create JMSClientResourceMBean and register to the JMX Server 
	public static JMSClientResource createMBean(String mBeanName, JMSServerResource parent, JMSClientEntry target) throws InstanceAlreadyExistsException {
		JMSClientResource resource = new JMSClientResource(parent, target);
		// Registration runs after construction. If the name is already taken,
		// InstanceAlreadyExistsException propagates and no resource is returned.
		resource.createMBean(mBeanName, J2EE_TYPE, parent.getObjectName(), parentKeyMap, JEUS_TYPE);
		return resource;
	}

	public JMSClientResource(JMSServerResource parent, JMSClientEntry target) {
		super(parent.getObjectName());
		this.parent = parent;
		this.target = target;
		this.stats = new JMSClientStatsImpl();
		this.connectionNames = new Vector();
	}

	/** The entry name under the key Name, by which the console finds an entry. */
	protected void setAdditionalNameProperties(Hashtable prop) {
		prop.put("Name", getName());
		super.setAdditionalNameProperties(prop);
	}

	protected String initPermissionName() {
		// Permission name is the parent's name plus ".client." plus the target string. For
		// example, parent "P" and target "c1" give "P.client.c1".
		return new StringBuffer().append(parent.getPermissionName()).append(".client.").append(target.toString()).toString();
	}

	// return name of the client
	public String getName() {
		return target.toString();
	}
	// return registered host address
	public String getHostAddress() {
		return target.getHostAddress();
	}
	// return registered port
	public int getPort() {
		return target.getPort();
	}
	// return digest of the client entry
	public String getDigest() {
		return target.getDigest();
	}

	/**
	 * Connection children are also recorded in connectionNames before the base class records them.
	 */
	public void addChild(ObjectName pChild) {
		String lType = JMXUtility.getJeusType(pChild);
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
	// return statistics collected for this JMSClientResource
	public Stats getstats() {
		return stats;
	}
	// return number of open connections over this client
	public CountStatistic getConnectionCount() {
		CountStatistic stat = stats.getConnectionCount();
		if(stat != null) return stat;
		
		return stats.getConnectionCount();
	}
	// return names of the connections over this client
	public List getJMSConnectionResourceNames() {
		// Returns a copy, so callers cannot change the tracked names.
		return new ArrayList(connectionNames);
	}
	
	public String toString() {
		return target.toString();
	}

}
