/*
 * Management interface of a JMS session bean. Besides the resource and statistics-provider
 * contracts, it exposes the session name, the object names of its consumer and producer beans,
 * nine session statistics and the client digest.
 */
package jeus.jms.server.mbean;

import java.util.List;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.J2EEResourceMBean;
import jeus.management.j2ee.StatisticsProvider;

public interface JMSSessionResourceMBean extends J2EEResourceMBean, StatisticsProvider {

    public String getName();
    /**
     * Both lists hold object names of child beans, not the beans themselves.
     */
    public List getJMSEndPointConsumerNames(); 
    public List getJMSEndPointProducerNames();

    //for stats
    public CountStatistic getDurableSubscriptionCount(); 
    public CountStatistic getExpiredMessageCount(); 
    public CountStatistic getMessageCount(); 
    public CountStatistic getPendingMessageCount();
    public TimeStatistic getMessageWaitTime();
    public TimeStatistic getSendTime();
    public CountStatistic getCommitCount();
    public CountStatistic getRollbackCount();
    public CountStatistic getTransactionCount();

    // the digest of client
    public String getDigest();
}
