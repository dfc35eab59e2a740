package jeus.jms.server.mbean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Destination;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.common.destination.JeusDestination;
import jeus.jms.server.AbstractConsumer;
import jeus.jms.server.manager.DestinationManager;

/**
 *
 * Class which implements JMSDestinationResourceMBean interface.
 *
 * @see DestinationManager
 *
 */
public abstract class JMSDestinationResource extends JMSManagedObject implements JMSDestinationResourceMBean {

	public static final String JEUS_TYPE = "JMSDestinationResource";
	public static final String J2EE_TYPE = "JeusService";

	static final String[] parentKeyMap =
		new String[] { "JeusManager", "J2EEServer", "JMSResource" };

	private JMSResource parent;
	private DestinationManager target;
	private JeusDestination destination;
	// JMSDestinationStats
	private JMSDestinationStatsImpl stats;

	/**
	 * Constructor that creates JMSDestinationResource from DestinationManager.
	 *
	 * @see DestinationManager
	 *
	 * @param target the DestinationManager
	 * @param parent the JMSResource
	 *
	 */
	public JMSDestinationResource(DestinationManager target, JMSResource parent) {
		this.target = target;
		this.parent = parent;
		// initialize reads the destination from target, so target must be assigned first.
		initialize();
	}

	/** The destination name under the key NAME, by which the console finds a destination. */
	@Override
	protected void setAdditionalNameProperties(Hashtable prop) {
		prop.put(NAME, getName());
		super.setAdditionalNameProperties(prop);
	}

	@Override
	protected String initPermissionName() {
		// Permission name is the parent's name plus ".destination." plus the inherited
		// myNameString.
		return new StringBuffer().append(parent.getPermissionName()).append(".destination.").append(myNameString).toString();
	}

	/**
	 * Method which returns destination name.
	 *
	 * @return return value of JeusDestination's getLocalName.
	 *
	 * @see javax.jms.Destination
	 *
	 */
	@Override
	public String getName() {
		return destination.getLocalName();
	}

	/**
	 * Method which returns destination's JDNI name.
	 *
	 * @return return value of JeusDestination's getExportName.
	 *
	 */
	@Override
	public String getExportName() {
		return destination.getExportName();
	}

	/**
	 * Method which returns destination's type.
	 *
	 * @return return value of JeusDestination's getType.
	 *
	 */
	@Override
	public int getType() {
		return destination.getType();
	}

	/**
	 * Method which returns destination's.
	 *
	 * @see javax.jms.Destination
	 *
	 * @return destination of JeusDestination.
	 *
	 */
	@Override
	public Destination getDestination() {
		return destination;
	}

	/**
	 * Method which refreshes the target and returns the destination's statistics.
	 *
	 * @return statistics of the destination.
	 *
	 */
	@Override
	public Stats getstats() {
		// The target is refreshed first so the returned values are current.
		refreshTarget();
		return stats;
	}

	/**
	 * Method which creates all statistics of the destination and returns them.
	 *
	 * @return statistics of the destination.
	 *
	 */
	public JMSEndpointStats getinitialStats() {
		// avoid lazy initialization
		stats.createMessageCount();
		stats.createExpiredMessageCount();
		stats.createPendingMessageCount();
		stats.createMessageWaitTime();
		// Returns the same stats object as getstats, but without refreshing the target.
		return stats;
	}

	protected void refreshTarget() {
		// A null target skips the refresh and leaves stats unchanged.
		if (target != null) {
			target.refresh();
		}
	}

	/**
	 * Method which returns destination's consumer's resource name.
	 *
	 * @return names of the consumers of the destination.
	 *
	 */
	@Override
	public List getJMSConsumerResourceNames() {
		// Each element must be an AbstractConsumer, or the cast throws ClassCastException. Names
		// are the consumers' toString values, in the manager's order.
		List consumers = target.getJMSConsumers();
		List list = new ArrayList(consumers.size());
		for (int i = 0; i < consumers.size(); i++) {
			AbstractConsumer consumer = (AbstractConsumer) consumers.get(i);
			list.add(consumer.toString());
		}
		return list;
	}

	private void initialize() {
		this.destination = target.getDestination();
		// Each resource gets its own new stats object.
		this.stats = new JMSDestinationStatsImpl();
	}

}
