package jeus.jms.server.mbean;

import jeus.jms.server.mbean.stats.JMSEndpointStatsImpl;

/**
 * 
 * Statistic values for a destination instance.
 * 
 */
public class JMSDestinationStatsImpl extends JMSEndpointStatsImpl {

	/**
	 * Constructor that creates JMSDestinationStatsImpl.
	 */
	public JMSDestinationStatsImpl() {
	}
}
