package jeus.management.j2ee.statistics;

import java.util.ArrayList;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSConsumerStats;
import javax.management.j2ee.statistics.JMSProducerStats;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * Keeps this session's producer and consumer statistics in lists, alongside its named statistics.
 */
public class JMSSessionStatsImpl extends StatsImpl implements JMSSessionStats
{
    /**
     * These lists are unsynchronized ArrayLists. Callers that add, remove or read from several
     * threads must coordinate among themselves.
     */
    private ArrayList jmsProducerStatsList = new ArrayList();
    private ArrayList jmsConsumerStatsList = new ArrayList();
    
    private static final JMSProducerStats[] emptyJMSProducerStats = new JMSProducerStats[0];
    private static final JMSConsumerStats[] emptyJMSConsumerStats = new JMSConsumerStats[0];

    /**
     * Method getProducers. Prepare JMSProducerStats object list from
     * jmsProducerStatsList field and the return it.
     * 
     * @return javax.management.j2ee.statistics.JMSProducerStats[]
     */

	public JMSProducerStats[] getProducers() {
		// With an empty list, toArray hands back the shared zero-length array itself, which is
		// harmless since it holds nothing. Otherwise the result is a new copy.
		return (JMSProducerStats[]) jmsProducerStatsList
				.toArray(emptyJMSProducerStats);
	}

	/**
	 * Method getConsumers. Prepare JMSConsumerStats list from
	 * jmsConsumerStatsList field and the return it.
	 * 
	 * @return javax.management.j2ee.statistics.JMSConsumerStats[]
	 */

	public JMSConsumerStats[] getConsumers() {
		return (JMSConsumerStats[]) jmsConsumerStatsList
				.toArray(emptyJMSConsumerStats);
	}

	/**
	 * Method addJMSProducerStats. Add an instance of a JMS producer statistics
	 * implementation into internal list.
	 * 
	 * @param stats
	 */

	public void addJMSProducerStats(JMSProducerStats stats) {
		jmsProducerStatsList.add(stats);
	}

	/**
	 * Method removeJMSProducerStats. Remove an instance of a JMS producer
	 * statistics implementation from the list.
	 * 
	 * @param stats
	 */
	public void removeJMSProducerStats(JMSProducerStats stats) {
		// Removal matches by equals and removes only the first match. Stats that were never added
		// are ignored, and one added twice stays once.
		jmsProducerStatsList.remove(stats);
	}

	/**
	 * Method addJMSConsumerStats. Add an instance of a JMS consumer statistics
	 * implementation into internal list.
	 * 
	 * @param stats
	 */

	public void addJMSConsumerStats(JMSConsumerStats stats) {
		jmsConsumerStatsList.add(stats);
	}

	/**
	 * Method removeJMSConsumerStats. Remove an instance of a JMS consumer
	 * statistics implementation from internal list.
	 * 
	 * @param stats
	 */
	public void removeJMSConsumerStats(JMSConsumerStats stats) {
		jmsConsumerStatsList.remove(stats);
	}

	public CountStatistic getDurableSubscriptionCount() {
		return (CountStatisticImpl) getStatistic(DurableSubscriptionCount);
	}

	/**
	 * The literal name must stay equal to the DurableSubscriptionCount field, or the getter will
	 * not find this statistic and will return null.
	 */
	public CountStatisticImpl createDurableSubscriptionCount() {
		CountStatisticImpl stat = new CountStatisticImpl(
				"DurableSubscriptionCount", "subscription",
				"the number of durable subscriptions");
		setStatistic(stat);
		return stat;
	}

	/**
	 * This returns null until createExpiredMessageCount has run. The other getters below behave
	 * the same way.
	 */
	public CountStatistic getExpiredMessageCount() {
		return (CountStatistic) getStatistic(ExpiredMessageCount);
	}

	public CountStatisticImpl createExpiredMessageCount() {
		CountStatisticImpl stat = new CountStatisticImpl("ExpiredMessageCount",
				"message", "the number of expired message");
		setStatistic(stat);
		return stat;
	}

	public CountStatistic getMessageCount() {
		return (CountStatistic) getStatistic(MessageCount);
	}

	public CountStatisticImpl createMessageCount() {
		CountStatisticImpl stat = new CountStatisticImpl("MessageCount",
				"message", "the number of exchanged message");
		setStatistic(stat);
		return stat;
	}

	public CountStatistic getPendingMessageCount() {
		return (CountStatistic) getStatistic(PendingMessageCount);
	}

	public CountStatisticImpl createPendingMessageCount() {
		CountStatisticImpl stat = new CountStatisticImpl("PendingMessageCount",
				"message", "the number of pending message");
		setStatistic(stat);
		return stat;
	}

	public TimeStatistic getMessageWaitTime() {
		return (TimeStatistic) getStatistic(MessageWaitTime);
	}

	/**
	 * Unlike the other create methods, this one is declared to return TimeStatistic. Callers that
	 * need TimeStatisticImpl must cast.
	 */
	public TimeStatistic createMessageWaitTime() {
		TimeStatistic messageWaitTime = new TimeStatisticImpl("MessageWaitTime",
				"millisecond",
				"the time spent by a message before being delivered");
		setStatistic(messageWaitTime);
		return messageWaitTime;
	}

	public TimeStatisticImpl getSendTime() {
		return (TimeStatisticImpl) getStatistic(SendTime);
	}

	public TimeStatisticImpl createSendTime() {
		// Uses the SendTime field rather than a literal, so the name always matches getSendTime.
		TimeStatisticImpl stat = new TimeStatisticImpl(SendTime,
				"milisecond", "time for sending messages");
		setStatistic(stat);
		return stat;
	}

	public String DurableSubscriptionCount = "DurableSubscriptionCount";
	public String ExpiredMessageCount = "ExpiredMessageCount";
	public String MessageCount = "MessageCount";
	public String PendingMessageCount = "PendingMessageCount";
	public String MessageWaitTime = "MessageWaitTime";
	public String SendTime = "SendTime";
}
