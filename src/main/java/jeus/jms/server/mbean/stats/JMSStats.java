package jeus.jms.server.mbean.stats;

/**
 * Statistics of the JMS resource: the statistics of its connections.
 */
public interface JMSStats extends javax.management.j2ee.statistics.JMSStats
{
}
