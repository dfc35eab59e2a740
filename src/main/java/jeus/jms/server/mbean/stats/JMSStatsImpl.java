/*
 * Top-level JMS statistics holding a list of connection statistics, which are added and removed
 * one object at a time and read back as an array.
 */
package jeus.jms.server.mbean.stats;

import java.util.ArrayList;
import java.util.List;

import javax.management.j2ee.statistics.Stats;

import jeus.management.j2ee.statistics.StatsImpl;

public class JMSStatsImpl
                extends StatsImpl
                implements JMSStats {

    private final List connectionStats;

    public JMSStatsImpl()
    {
        this.connectionStats = new ArrayList();
    }

    public javax.management.j2ee.statistics.JMSConnectionStats[] getConnections()
    {
        return 
            (javax.management.j2ee.statistics.JMSConnectionStats[])
     this.connectionStats.toArray(new javax.management.j2ee.statistics.JMSConnectionStats[0]);
    }

    /**
     * Accepts any Stats, but getConnections copies into a JMSConnectionStats array, so any other
     * element makes it throw ArrayStoreException.
     */
    public void addJMSConnectionStats(Stats stats)
    {
        this.connectionStats.add(stats);
    }


    public void removeJMSConnectionStats(Stats stats)
    {
        this.connectionStats.remove(stats);
    }
}
