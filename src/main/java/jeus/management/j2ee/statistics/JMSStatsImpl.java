package jeus.management.j2ee.statistics;

import java.util.ArrayList;

import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSStats;

/**
 * Tracks the statistics of each JMS connection that has been added.
 */
public class JMSStatsImpl extends StatsImpl implements JMSStats{
	
	public JMSStatsImpl() {};

	private ArrayList jmsConnectionStatsList          = new ArrayList();
    
    private static final JMSConnectionStats[] emptyJMSConnectionStats = new JMSConnectionStats[0];
	
	
	 /** 
	  * Method getConnections.
	  * Prepare List of JMSConnectionStats object from
	  * jmsConnectionStatsList field and the return it.
     * @return javax.management.j2ee.statistics.JMSConnectionStats[]
     */

	public JMSConnectionStats[] getConnections() {
		// Returns a snapshot copy. With no connections it returns the shared zero-length array,
		// never null.
		return (JMSConnectionStats[]) jmsConnectionStatsList
				.toArray(emptyJMSConnectionStats);
	}
   
   
   
	/**
	 * Method addJMSConnectionStats.
      * Add an instance of a JMS connection statistics
     * implementation into internal connection list.
     * @param stats
     */

	public void addJMSConnectionStats(
			JMSConnectionStats stats) {
		jmsConnectionStatsList.add(stats);
	}



	/**
	 * Method removeJMSConnectionStats.
      * Remove an instance of a JMS connection
     * statistics implementation from internal connection list.
     * 
     * @param stats
     */
	
	public void removeJMSConnectionStats(JMSConnectionStats stats)
	{
		// Removal goes by equals and takes only the first match. Stats not in the list are
		// ignored.
		jmsConnectionStatsList.remove(stats);
	}



}
