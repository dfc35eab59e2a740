package jeus.jms.server.mbean.stats;

/**
 * Standard JMS session statistics, over producer and consumer statistics of this package.
 */
public interface JMSSessionStats extends javax.management.j2ee.statistics.JMSSessionStats
{
}
