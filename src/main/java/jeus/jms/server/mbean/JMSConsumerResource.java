/*
 * Exposes a message consumer as a management bean whose ObjectName path ends under a session
 * resource. The constructor caches the consumer's subscription manager and creates consumer
 * statistics for its destination into the inherited stats field. Durability and destination name
 * come from that subscription, while name, digest and refresh are forwarded to the consumer.
 */
package jeus.jms.server.mbean;

import javax.management.InstanceAlreadyExistsException;

import jeus.jms.server.JMSConsumer;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.mbean.stats.JMSConsumerStatsImpl;
import jeus.management.j2ee.J2EEManagedObject;

public class JMSConsumerResource extends JMSEndPointResource implements JMSConsumerResourceMBean {
	
	private final JMSConsumer target;
	private final J2EEManagedObject parent;
	private final SubscriptionManager subscription;

    public static final String JEUS_TYPE = "JMSConsumerResource";
    public static final String J2EE_TYPE = "JeusService";

	/**
	 * This key path ends at JMSSessionResource, one level deeper than a connection consumer's,
	 * although the parent parameter accepts any J2EEManagedObject.
	 */
	protected static String[] parentKeyMap =
		new String[] {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSServerResource",
			"JMSClientResource", 
			"JMSConnectionResource",
			"JMSSessionResource" };
	
	public static JMSConsumerResource createMBean(String mBeanName, J2EEManagedObject parent, JMSConsumer target) throws InstanceAlreadyExistsException {
		JMSConsumerResource resource = new JMSConsumerResource(parent, target);
		resource.createMBean(mBeanName, J2EE_TYPE,parent.getObjectName(), parentKeyMap, JEUS_TYPE);
		return resource;
	}
	
	public JMSConsumerResource(J2EEManagedObject parent, JMSConsumer target) {
		this.parent = parent;
		this.target = target;
		subscription = target.getSubscriptionManager();
		stats = new JMSConsumerStatsImpl(subscription.getDestinationName());
	}
	
	/**
	 * Uses the same ".C" plus consumer ID form as connection consumers, appended to the parent's
	 * permission name.
	 */
	protected String initPermissionName() {
		return new StringBuffer().append(parent.getPermissionName()).
								append(".C").
								append(target.getConsumerID()).
								toString();
	}
	
	// return destination name of the subscription the consumer belongs to
	public String getDestinationName() {
		return subscription.getDestinationName();
	}
	
	// return digest of the resource
	public String getDigest() {
		return target.getDigest();
	}

	// return name of the consumer. 
	public String getName() {
		return target.toString();
	}
	// return consumer is durable
	public boolean isDurable() {
		return subscription.isDurable();
	}
	// return consumer is connection consumer
	public boolean isConnectionConsumer() {
		return false;
	}
	
	// update endpoint statistics
	protected void refresh() {
		target.refresh();
	}
	
	public String toString() {
		return target.toString();
	}
}
