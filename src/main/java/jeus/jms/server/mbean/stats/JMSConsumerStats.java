package jeus.jms.server.mbean.stats;

/**
 * Standard JMS consumer statistics plus send time.
 */
public interface JMSConsumerStats extends javax.management.j2ee.statistics.JMSConsumerStats, JMSEndpointStats
{
}
