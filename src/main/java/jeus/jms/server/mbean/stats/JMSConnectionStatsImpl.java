package jeus.jms.server.mbean.stats;

import java.util.Vector;

import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.server.mbean.JMSConnectionResourceMBean;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/**
 * Statistics of a connection: the statistics of its sessions and connection consumers, and the
 * session and connection consumer counts, created on demand.
 */
public class JMSConnectionStatsImpl
                extends StatsImpl
                implements JMSConnectionStats {

    /**
     * Lookup keys shared by each getter and its create method.
     */
    public String SessionCount            = "SessionCount";
    public String ConnectionConsumerCount = "ConnectionConsumerCount";

    /**
     * Not serialized; a deserialized copy reports a non-transactional connection.
     */
    private transient JMSConnectionResourceMBean mbean;

    private final Vector sessionStatsList = new Vector();
    private final Vector connectionConsumerStatsList = new Vector();

    private static final JMSSessionStats[] emptyJMSSessionStats = new JMSSessionStats[0];

    public JMSConnectionStatsImpl(JMSConnectionResourceMBean mbean) {
        this.mbean = mbean;
    }

    public boolean isTransactional() {
        return mbean != null && mbean.isTransactional();
    }

    /**
     * A snapshot; every entry must be a JMSSessionStats.
     */
    public JMSSessionStats[] getSessions() {
        return (JMSSessionStats[]) sessionStatsList.toArray(emptyJMSSessionStats);
    }

    public Stats[] getConnectionConsumers() {
        return (Stats[]) connectionConsumerStatsList.toArray(new Stats[0]);
    }

    public void addJMSSessionStats(Stats stats) {
        sessionStatsList.add(stats);
    }

    public void removeJMSSessionStats(Stats stats) {
        sessionStatsList.remove(stats);
    }

    public void addJMSConnectionConsumerStats(Stats stats) {
        connectionConsumerStatsList.add(stats);
    }

    public void removeJMSConnectionConsumerStats(Stats stats) {
        connectionConsumerStatsList.remove(stats);
    }

    public CountStatisticImpl getSessionCount() {
        return (CountStatisticImpl) getStatistic(SessionCount);
    }

    /**
     * Creates and stores a new statistic on every call; callers test the getter first.
     */
    public CountStatisticImpl createSessionCount() {
        CountStatisticImpl stat = new CountStatisticImpl(SessionCount, "session",
                "the number of live sessions for a connection");
        setStatistic(stat);
        return stat;
    }

    public CountStatisticImpl getConnectionConsumerCount() {
        return (CountStatisticImpl) getStatistic(ConnectionConsumerCount);
    }

    public CountStatisticImpl createConnectionConsumerCount() {
        CountStatisticImpl stat = new CountStatisticImpl(ConnectionConsumerCount, "consumer",
                "the number of live connection consumers for a connection");
        setStatistic(stat);
        return stat;
    }
}
