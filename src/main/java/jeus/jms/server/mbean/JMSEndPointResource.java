/*
 * Serves endpoint statistics from one shared JMSEndpointStatsImpl held in stats, which a subclass
 * must assign before any getter runs. Each statistic getter locks stats and asks it to create the
 * statistic when it holds none yet. getInitialStats creates the message count, expired count,
 * pending count and wait time up front, leaving send time to getSendTime. getstats calls the
 * subclass refresh first, so the target can update the values before the object is returned.
 */
package jeus.jms.server.mbean;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.jms.server.mbean.stats.JMSEndpointStatsImpl;

public abstract class JMSEndPointResource extends JMSManagedObject implements JMSEndPointResourceMBean {

    /**
     * Assigned by subclasses, as JMSProducerResource does in its constructor; while it is null
     * every getter here throws NullPointerException.
     */
    protected JMSEndpointStatsImpl stats;

    protected boolean isQueue;

    public JMSEndPointResource() {
    }

    public JMSEndPointResource(ObjectName parent) {
        super(parent);
    }

    public JMSEndpointStats getInitialStats() {
        stats.createMessageCount();
        stats.createExpiredMessageCount();
        stats.createPendingMessageCount();
        stats.createMessageWaitTime();
        return stats;
    }

    public TimeStatistic getSendTime() {
        // Holding the lock across the null check and the create keeps two concurrent callers from
        // each creating a separate statistic.
        synchronized (stats) {
            TimeStatistic stat = stats.getSendTime();
            if (stat != null)
                return stat;

            return stats.createSendTime();
        }
    }

    public CountStatistic getMessageCount() {
        synchronized (stats) {
            CountStatistic stat = stats.getMessageCount();
            if (stat != null)
                return stat;

            return stats.createMessageCount();
        }
    }

    public CountStatistic getExpiredMessageCount() {
        synchronized (stats) {
            CountStatistic stat = stats.getExpiredMessageCount();
            if (stat != null)
                return stat;

            return stats.createExpiredMessageCount();
        }
    }

    public CountStatistic getPendingMessageCount() {
        synchronized (stats) {
            CountStatistic stat = stats.getPendingMessageCount();
            if (stat != null)
                return stat;

            return stats.createPendingMessageCount();
        }
    }

    public TimeStatistic getMessageWaitTime() {
        synchronized (stats) {
            TimeStatistic stat = stats.getMessageWaitTime();
            if (stat != null)
                return stat;

            return stats.createMessageWaitTime();
        }
    }

    /**
     * The refresh comes before the return, so the caller receives values the subclass's target has
     * just updated.
     */
    public Stats getstats() {
        refresh();
        return stats;
    }

    protected abstract void refresh();
}
