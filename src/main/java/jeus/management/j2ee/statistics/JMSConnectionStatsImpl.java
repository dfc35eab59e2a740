/*
 * Connection-level JMS statistics: a session count statistic, a list of per-session stats objects,
 * and a transactional flag read through the associated management bean.
 */
package jeus.management.j2ee.statistics;

import java.util.Vector;

import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSSessionStats;

import jeus.management.j2ee.jms.JMSConnectionResourceMBean;

public class JMSConnectionStatsImpl extends StatsImpl implements JMSConnectionStats{
    /**
     * Because the field is transient, it is null after deserialization, and isTransactional then
     * reports false.
     */
    private transient JMSConnectionResourceMBean mbean;
    
    private Vector jmsSessionStatsList = new Vector();
    
    /**
     * The typed empty array passed to toArray makes getSessions return JMSSessionStats[], and an
     * empty list yields a zero-length array.
     */
    private static final JMSSessionStats[] emptyJMSSessionStats = new JMSSessionStats[0];

    public JMSConnectionStatsImpl(JMSConnectionResourceMBean _mbean) {
        mbean = _mbean;
    }

	public boolean isTransactional() {
        if (mbean == null)
            return false;

		return mbean.isTransactional();
	}
	
	public CountStatisticImpl getSessionCount() {
		return (CountStatisticImpl) getStatistic(SessionCount);
	}

	public CountStatisticImpl createSessionCount() {
		CountStatisticImpl connectionCount = new CountStatisticImpl(
				SessionCount, "session",
				"the number of live sessions for a connection");
		setStatistic(connectionCount);
		return connectionCount;
	}

	/**
     * @see javax.management.j2ee.statistics.JMSConnectionStats#getSessions()
     */
    public JMSSessionStats[] getSessions() {
        return (JMSSessionStats[]) jmsSessionStatsList.toArray(emptyJMSSessionStats);
    }
    
    public void addJMSSessionStats(JMSSessionStats stats)
    {
        // Duplicates are kept, and Vector.remove drops only the first equal entry.
        jmsSessionStatsList.add(stats);
    }
    
    public void removeJMSSessionStats(JMSSessionStats stats)
    {
        jmsSessionStatsList.remove(stats);
    }
    
    /**
     * This is a per-instance field, not a constant; both getSessionCount and createSessionCount
     * use it as the statistic name.
     */
    public String SessionCount = "SessionCount";

}
