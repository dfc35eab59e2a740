package jeus.jms.server.mbean;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

/**
 * Endpoint statistics; each statistic is created on first access if it does not yet exist.
 */
public interface JMSEndPointResourceMBean extends J2EEResourceMBean, StatisticsProvider {

    // get sending time of send to destination
    public TimeStatistic getSendTime();

    // get total count messages of send to destination
    public CountStatistic getMessageCount();

    // get expired count messages of send to destination
    public CountStatistic getExpiredMessageCount();

    // get pending count messages of send to destination
    public CountStatistic getPendingMessageCount();

    // get the time message waited on the queue
    public TimeStatistic getMessageWaitTime();

}
