package jeus.jms.server.mbean.stats;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/**
 * Statistics of a client entry: the number of its live connections.
 */
public class JMSClientStatsImpl extends StatsImpl {

    /**
     * Lookup key shared by the getter and the create method.
     */
    public String ConnectionCount = "ConnectionCount";

    public JMSClientStatsImpl() {
        createConnectionCount();
    }

    public CountStatisticImpl getConnectionCount() {
        return (CountStatisticImpl) getStatistic(ConnectionCount);
    }

    public CountStatisticImpl createConnectionCount() {
        CountStatisticImpl stat = new CountStatisticImpl(ConnectionCount, "connection",
                "the number of live connections for a client");
        setStatistic(stat);
        return stat;
    }
}
