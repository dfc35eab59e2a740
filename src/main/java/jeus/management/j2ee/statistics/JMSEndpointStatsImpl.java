/*
 * Endpoint-level JMS statistics kept in the inherited statistic table: three message counts and
 * two timings. Each statistic has a create method that builds and registers it and a getter that
 * looks it up by the same name field.
 */
package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

public class JMSEndpointStatsImpl extends StatsImpl{

    public CountStatistic getMessageCount() {
        // The cast through CountStatisticImpl throws ClassCastException if a different statistic
        // type is registered under this name.
        return (CountStatisticImpl) getStatistic(MessageCount);
    }

    
    public CountStatisticImpl createMessageCount() {
        CountStatisticImpl messageCount = new CountStatisticImpl(MessageCount, "message",
                "the number of exchanged message");
        // Registering under MessageCount is what makes getMessageCount find this object
        // afterwards.
        setStatistic(messageCount);
        return messageCount;
    }

    public CountStatistic getExpiredMessageCount() {
        return (CountStatisticImpl) getStatistic(ExpiredMessageCount);
    }

    
    public CountStatisticImpl createExpiredMessageCount() {
        CountStatisticImpl messageCount = new CountStatisticImpl(ExpiredMessageCount, "message",
                "the number of expired message");
        setStatistic(messageCount);
        return messageCount;
    }

    public CountStatistic getPendingMessageCount() {
        return (CountStatisticImpl) getStatistic(PendingMessageCount);
    }

    
    public CountStatisticImpl createPendingMessageCount() {
        CountStatisticImpl messageCount = new CountStatisticImpl(PendingMessageCount, "message",
                "the number of pending message");
        setStatistic(messageCount);
        return messageCount;
    }
    
    public TimeStatisticImpl getSendTime() {
        // Unlike getMessageWaitTime, this getter exposes the implementation type TimeStatisticImpl
        // rather than the TimeStatistic interface.
        return (TimeStatisticImpl) getStatistic(SendTime);
    }
    
    public TimeStatisticImpl createSendTime() {
        TimeStatisticImpl stat = new TimeStatisticImpl(SendTime, "milisecond",
                "time for sending messages");
        setStatistic(stat);
        return stat;
    }
    
    public TimeStatistic getMessageWaitTime()
    {
        return (TimeStatisticImpl) getStatistic(MessageWaitTime);
    }
    
    public TimeStatisticImpl createMessageWaitTime()
    {
        TimeStatisticImpl stat = new TimeStatisticImpl(MessageWaitTime, "millisecond",
                "the time spent by a message before being delivered");
        setStatistic(stat);
        return stat;
    }

    /**
     * These name fields are per instance, not static, and each create and get pair must read the
     * same field so that lookups match registrations.
     */
    public String MessageCount = "MessageCount";
    public String SendTime      = "SendTime";
    public String ExpiredMessageCount = "ExpiredMessageCount";
    public String PendingMessageCount = "PendingMessageCount";
    public String MessageWaitTime = "MessageWaitTime";
	

}
