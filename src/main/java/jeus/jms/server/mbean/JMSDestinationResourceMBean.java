package jeus.jms.server.mbean;

import java.util.List;

import javax.jms.Destination;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * In JMSDestinationResource the consumer list holds toString strings, not ObjectNames like the
 * client and connection lists.
 */
public interface JMSDestinationResourceMBean extends J2EEResourceMBean, StatisticsProvider {
	/**
	 * Name of destination
	 */
	public static final String NAME = "Name";
	/**
	 * Attribute key for the JNDI export name.
	 */
	public static final String EXPORT_NAME = "ExportName";
	/**
	 * Type of destination
	 */
	public static final String TYPE = "Type";

	/**
	 * Method which get destination's name.
	 */
	public String getName();

	/**
	 * Method which get destination's JNDI name.
	 */
	public String getExportName();

	/**
	 * Method which get destination's type.
	 */
	public int getType();

	/**
	 * Method which decides whether the destination is a Queue.
	 */
	public boolean isQueue();

	/**
	 * Method which decides whether the destination is a Topic.
	 */
	public boolean isTopic();

	/**
	 * Method which get Destination instance.
	 */
	public Destination getDestination();

	/**
	 * Method which get consumer's resource name.
	 */
	public List getJMSConsumerResourceNames();
}
