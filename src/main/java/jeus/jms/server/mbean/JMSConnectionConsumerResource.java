/*
 * Exposes a server-side connection consumer as a management bean below a connection resource. The
 * constructor caches the consumer's subscription manager and builds consumer statistics for its
 * destination into the inherited stats field. Name, digest and refresh are forwarded to the
 * consumer itself. Unlike JMSConsumerResource, it always reports itself as a non-durable
 * connection consumer.
 */
package jeus.jms.server.mbean;

import javax.management.InstanceAlreadyExistsException;

import jeus.jms.server.JMSConnectionConsumer;
import jeus.jms.server.manager.SubscriptionManager;
import jeus.jms.server.mbean.stats.JMSConsumerStatsImpl;

public class JMSConnectionConsumerResource extends JMSEndPointResource implements JMSConnectionConsumerResourceMBean {

	private final JMSConnectionResource parent;
	private final JMSConnectionConsumer target;
	private SubscriptionManager subscription;

    public static final String JEUS_TYPE = "JMSConnectionConsumerResource";
    public static final String J2EE_TYPE = "JeusService";

	/**
	 * Ancestor type keys, from outermost down to the owning connection, handed to createMBean
	 * together with the parent's ObjectName.
	 */
	protected static String[] parentKeyMap =
		new String[] {
			"JeusManager",
			"J2EEServer",
			"JMSResource",
			"JMSServerResource",
			"JMSClientResource",
			"JMSConnectionResource" };
			
	public static JMSConnectionConsumerResource createMBean(String mBeanName, JMSConnectionResource parent, JMSConnectionConsumer target) throws InstanceAlreadyExistsException {
		JMSConnectionConsumerResource resource = new JMSConnectionConsumerResource(parent, target);
		resource.createMBean(mBeanName, J2EE_TYPE, parent.getObjectName(), parentKeyMap, JEUS_TYPE);
		return resource;		
	}

	public JMSConnectionConsumerResource(JMSConnectionResource parent, JMSConnectionConsumer target) {
		this.parent = parent;
		this.target = target;
		// The subscription is read only once here, so getDestinationName and the statistics'
		// destination name both come from this one manager.
		this.subscription = target.getSubscriptionManager();
		stats = new JMSConsumerStatsImpl(subscription.getDestinationName());
		
	}
	/**
	 * The permission name is the connection's permission name plus ".C" and the consumer ID, e.g.
	 * parent "P" and ID 7 give "P.C7".
	 */
	protected String initPermissionName() {
		return new StringBuffer().append(parent.getPermissionName()).
								append(".C").
								append(target.getConsumerID()).
								toString();
	}
	// return destination name of the subscription
	public String getDestinationName() {
		return subscription.getDestinationName();
	}
	// return digest of the connection consumer
	public String getDigest() {
		return target.getDigest();
	}
	
	// return name of the JMSConnectionConsumerResource
	public String getName() {
		if(target == null) return "INVALID";
		return target.toString();
	}
	// connection consumer is not durable
	public boolean isDurable() {
		return false;
	}
	// connection consumer is connection consumer
	public boolean isConnectionConsumer() {
		return true;
	}
	// update endpoint statistics
	protected void refresh() {
		target.refresh();
	}

	public String toString() {
		return target.toString();
	}
}
