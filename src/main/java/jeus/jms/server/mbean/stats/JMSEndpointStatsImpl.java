/*
 * Statistics for one JMS producer or consumer endpoint, held by name in the inherited StatsImpl
 * store. Each getter looks a statistic up through its name field. Each create method builds a new
 * statistic under that same name, passes it to setStatistic and returns it, so lookup and creation
 * share the name fields.
 */
package jeus.jms.server.mbean.stats;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

public class JMSEndpointStatsImpl
                extends StatsImpl
                implements JMSEndpointStats {

    /**
     * The names are public, non-final instance fields, and later getters and create methods use
     * whatever value a field holds at that moment.
     */
    public String MessageCount             = "MessageCount";
    public String SendTime           = "SendTime";
    public String ExpiredMessageCount      = "ExpiredMessageCount";
    public String PendingMessageCount = "PendingMessageCount";
    public String MessageWaitTime     = "MessageWaitTime";

    /**
     * The cast is to CountStatisticImpl, so a statistic of another CountStatistic class stored
     * under this name throws ClassCastException. A null passes through the cast unchanged.
     */
    public CountStatistic getMessageCount() {
        return (CountStatisticImpl)getStatistic(MessageCount);
    }

    public CountStatistic getExpiredMessageCount() {
        return (CountStatisticImpl)getStatistic(ExpiredMessageCount);
    }

    public CountStatistic getPendingMessageCount() {
        return (CountStatisticImpl)getStatistic(PendingMessageCount);
    }

    public TimeStatistic getSendTime() {
        return (TimeStatistic)getStatistic(SendTime);
    }

    public TimeStatistic getMessageWaitTime() {
        return (TimeStatistic)getStatistic(MessageWaitTime);
    }

    /**
     * Each call builds a fresh statistic, so calling it twice hands a second instance under the
     * same name to setStatistic.
     */
    public TimeStatistic createSendTime() {
        TimeStatistic stat = new TimeStatisticImpl(SendTime, 
                                             "milisecond", 
                         "time for sending messages");
        this.setStatistic(stat);
        return stat;
    }

    public CountStatistic createPendingMessageCount() {
        CountStatistic messageCount = new CountStatisticImpl(PendingMessageCount, 
                                         "message", 
                         "the number of pending message");
        this.setStatistic(messageCount);
        return messageCount;
    }

    public CountStatistic createExpiredMessageCount() {
        CountStatistic messageCount = new CountStatisticImpl(ExpiredMessageCount, 
                                         "message", 
                         "the number of expired message");
        this.setStatistic(messageCount);
        return messageCount;
    }

    public CountStatistic createMessageCount() {
        CountStatistic messageCount = new CountStatisticImpl(MessageCount, 
                                         "message", 
                         "the number of exchanged message");
        this.setStatistic(messageCount);
        return messageCount;
    }

    public TimeStatistic createMessageWaitTime() {
        TimeStatistic stat = new TimeStatisticImpl(MessageWaitTime, 
                                             "millisecond", 
                         "the time spent by a message before being delivered");
        this.setStatistic(stat);
        return stat;
    }
}
