package jeus.jms.server.mbean.stats;

/**
 * Standard JMS producer statistics plus send time.
 */
public interface JMSProducerStats extends javax.management.j2ee.statistics.JMSProducerStats, JMSEndpointStats
{
}
