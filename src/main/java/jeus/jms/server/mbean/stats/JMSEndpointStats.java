/*
 * Standard JMS endpoint statistics plus a send-time statistic.
 */
package jeus.jms.server.mbean.stats;

import javax.management.j2ee.statistics.TimeStatistic;

public interface JMSEndpointStats extends javax.management.j2ee.statistics.JMSEndpointStats
{
    public TimeStatistic getSendTime();
}
