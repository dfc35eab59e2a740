/*
 * Session-level statistics. Named count and time statistics live in the inherited StatsImpl store,
 * beside separate lists of the session's producer and consumer endpoint statistics.
 * JMSSessionResource feeds the endpoint lists and creates each named statistic lazily through a
 * get-then-create pair while locked on this object. Getters read the store by the name fields, and
 * create methods register a new statistic and return it.
 */
package jeus.jms.server.mbean.stats;

import java.util.ArrayList;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

public class JMSSessionStatsImpl
                extends StatsImpl
                implements JMSSessionStats {

    /**
     * These are plain ArrayLists. Add accepts duplicates, and remove drops only the first equal
     * entry and does nothing when none matches.
     */
    private ArrayList jmsProducerStatsList;
    private ArrayList jmsConsumerStatsList;

    /**
     * Zero-length arrays used only as type templates for toArray, which allocates a right-sized
     * array when the list has elements and returns the template itself when the list is empty.
     */
    private static final JMSProducerStats[] 
                   emptyJMSProducerStats = new JMSProducerStats[0];
    private static final JMSConsumerStats[] 
             emptyJMSConsumerStats = new JMSConsumerStats[0];
 

    public JMSSessionStatsImpl() {

        super();

        this.jmsProducerStatsList = new ArrayList();
        this.jmsConsumerStatsList = new ArrayList();
    }


    /**
     * Copies the list into a JMSProducerStats array, so every element must be a JMSProducerStats.
     * Adding any other endpoint stats object makes this throw ArrayStoreException.
     */
    public javax.management.j2ee.statistics.JMSProducerStats[] getProducers()
    {
        return 
            (JMSProducerStats[])
     this.jmsProducerStatsList.toArray(emptyJMSProducerStats);
    }


    public javax.management.j2ee.statistics.JMSConsumerStats[] getConsumers()
    {
        return 
            (JMSConsumerStats[])
     this.jmsConsumerStatsList.toArray(emptyJMSConsumerStats);
    }


    /**
     * Accepts any standard JMSEndpointStats, but getProducers and getConsumers later require the
     * producer or consumer subtype.
     */
    public void addJMSProducerStats(javax.management.j2ee.statistics.JMSEndpointStats stats)
    {
        this.jmsProducerStatsList.add(stats);
    }


    public void removeJMSProducerStats(javax.management.j2ee.statistics.JMSEndpointStats stats)
    {
        this.jmsProducerStatsList.remove(stats);
    }


    public void addJMSConsumerStats(javax.management.j2ee.statistics.JMSEndpointStats stats)
    {
        this.jmsConsumerStatsList.add(stats);
    }


    public void removeJMSConsumerStats(javax.management.j2ee.statistics.JMSEndpointStats stats)
    {
        this.jmsConsumerStatsList.remove(stats);
    }



    /**
     * Name keys read by the getters. The creators for durable subscriptions, expired, message and
     * pending counts and message wait time pass string literals instead, so those getters and
     * creators agree only while these fields keep their values.
     */
    public String DurableSubscriptionCount = "DurableSubscriptionCount"; 
    public String ExpiredMessageCount      = "ExpiredMessageCount"; 
    public String MessageCount             = "MessageCount";    
    public String PendingMessageCount      = "PendingMessageCount";    
    public String MessageWaitTime          = "MessageWaitTime";    
    public String SendTime                 = "SendTime";    
    public String CommitCount              = "CommitCount";    
    public String RollbackCount            = "RollbackCount";    
    public String TransactionCount         = "TransactionCount";    


    public CountStatistic getDurableSubscriptionCount() {
        return (CountStatisticImpl)getStatistic(DurableSubscriptionCount);
    }

    /**
     * Returns the concrete CountStatisticImpl after registering it with setStatistic.
     */
    public CountStatisticImpl createDurableSubscriptionCount() {
    CountStatisticImpl stat 
               = new CountStatisticImpl("DurableSubscriptionCount", 
                                      "subscription", 
                      "the number of durable subscriptions");
    this.setStatistic(stat);
    return stat;
    }

    public CountStatistic getExpiredMessageCount() {
        return (CountStatistic)getStatistic(ExpiredMessageCount);
    }

    public CountStatisticImpl createExpiredMessageCount() {
    CountStatisticImpl stat 
               = new CountStatisticImpl("ExpiredMessageCount", 
                                        "message", 
                        "the number of expired message");
    this.setStatistic(stat);
    return stat;
    }

    public CountStatistic getMessageCount() {
        return (CountStatistic)getStatistic(MessageCount);
    }

    public CountStatisticImpl createMessageCount() {
    CountStatisticImpl stat = new CountStatisticImpl("MessageCount",
                                     "message", 
                    "the number of exchanged message");
    this.setStatistic(stat);
    return stat;
    }

    public CountStatistic getPendingMessageCount() {
        return (CountStatistic)getStatistic(PendingMessageCount);
    }

    public CountStatisticImpl createPendingMessageCount() {
        CountStatisticImpl stat = new CountStatisticImpl("PendingMessageCount",
                                         "message", 
                                         "the number of pending message");
        this.setStatistic(stat);
        return stat;
    }

    public TimeStatistic getMessageWaitTime() {
        return (TimeStatistic)getStatistic(MessageWaitTime);
    }

    public TimeStatistic createMessageWaitTime() {
        TimeStatistic messageWaitTime =
           new TimeStatisticImpl("MessageWaitTime",
                                 "millisecond", 
                                 "the time spent by a message before being delivered");
        this.setStatistic(messageWaitTime);
        return messageWaitTime;
    }

    public TimeStatistic getSendTime() {
        return (TimeStatistic)getStatistic(SendTime);
    }

    /**
     * Names the statistic from the SendTime field, unlike the literal names used by the creators
     * above.
     */
    public TimeStatisticImpl createSendTime() {
        TimeStatisticImpl stat = new TimeStatisticImpl(SendTime, 
                                             "milisecond", 
                         "time for sending messages");
        this.setStatistic(stat);
        return stat;
    }

    public CountStatistic getCommitCount() {
        return (CountStatistic)getStatistic(CommitCount);
    }

    /**
     * Commit, rollback and transaction counts all use the unit "transaction". Every call registers
     * a new instance, and JMSSessionResource calls these only after finding none under its lock.
     */
    public CountStatisticImpl createCommitCount() {
    CountStatisticImpl connectionCount
            = new CountStatisticImpl(CommitCount,
                         "transaction", 
                                         "the number of committed transactions for a client");
    this.setStatistic(connectionCount);
    return connectionCount;
    }

    public CountStatistic getRollbackCount() {
        return (CountStatistic)getStatistic(RollbackCount);
    }

    public CountStatisticImpl createRollbackCount() {
    CountStatisticImpl connectionCount
            = new CountStatisticImpl(RollbackCount,
                         "transaction", 
                                         "the number of roll-back transactions for a client");
    this.setStatistic(connectionCount);
    return connectionCount;
    }

    public CountStatistic getTransactionCount() {
        return (CountStatistic)getStatistic(TransactionCount);
    }

    public CountStatisticImpl createTransactionCount() {
    CountStatisticImpl connectionCount
            = new CountStatisticImpl(TransactionCount,
                         "transaction", 
                                         "the number of all transactions for a client");
    this.setStatistic(connectionCount);
    return connectionCount;
    }

}
