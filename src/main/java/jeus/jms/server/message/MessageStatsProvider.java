/*
 * Counts arrivals and expirations, records how long messages waited before dispatch, and holds a
 * pending-count gauge, all in statistic objects taken from an endpoint stats bean. init() binds
 * the fields to a bean. createTemporaryStats() binds them to a fresh standalone bean so counting
 * can start before a real one exists. update() later merges the collected values into a real bean
 * and rebinds to it. One of these must run before any message callback, because the fields start
 * out null.
 */
package jeus.jms.server.message;

import javax.management.j2ee.statistics.JMSEndpointStats;

import jeus.jms.server.mbean.stats.JMSEndpointStatsImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

public class MessageStatsProvider implements MessageStatistics {
	private CountStatisticImpl messageCount;
	private CountStatisticImpl expiredMessageCount;
	private CountStatisticImpl pendingMessageCount;
	private TimeStatisticImpl messageWaitTime;

	public void init(JMSEndpointStats mbean) {
		messageCount = (CountStatisticImpl) mbean.getMessageCount();
		expiredMessageCount = (CountStatisticImpl) mbean.getExpiredMessageCount();
		pendingMessageCount = (CountStatisticImpl) mbean.getPendingMessageCount();
		messageWaitTime = (TimeStatisticImpl) mbean.getMessageWaitTime();
	}

	public void createTemporaryStats() {
		JMSEndpointStatsImpl stats = new JMSEndpointStatsImpl();
		stats.createMessageCount();
		stats.createExpiredMessageCount();
		stats.createPendingMessageCount();
		stats.createMessageWaitTime();
		init(stats);
	}

	public void update(JMSEndpointStats mbean) {
		((CountStatisticImpl) mbean.getMessageCount()).update(messageCount);
		((CountStatisticImpl) mbean.getExpiredMessageCount())
		    .update(expiredMessageCount);
		((CountStatisticImpl) mbean.getPendingMessageCount())
		    .update(pendingMessageCount);
		((TimeStatisticImpl) mbean.getMessageWaitTime()).update(messageWaitTime);
		// After the merge, rebinding sends later counts straight into the bean that just received
		// them.
		init(mbean);
	}

	@Override
	public void messageArrived(ServerMessage message) {
		messageCount.increase();
	}

	@Override
	public void messageExpired(ServerMessage message) {
		expiredMessageCount.increase();
	}

	@Override
	public void messageDispatched(ServerMessage message) {
		long queuedTime = message.getQueuedTime();
		// A queued time of 0 means the message was never queued, so no wait is recorded. A message
		// queued at 1000 ms and dispatched at 1250 ms adds 250 ms.
		if (queuedTime == 0L) return;

		messageWaitTime.addData(System.currentTimeMillis() - queuedTime);
	}

	@Override
	public void messageDelivered(ServerMessage message) {
		/* Not handled */
	}

	@Override
	public void messageFailed(ServerMessage message) {
		/* Not handled */
	}

	public void setPendingMessageCount(int count) {
		pendingMessageCount.setValue(count);
	}

	public CountStatisticImpl getMessageCount() { return messageCount; }

	public CountStatisticImpl getExpiredMessageCount() {
		return expiredMessageCount;
	}

	public CountStatisticImpl getPendingMessageCount() {
		return pendingMessageCount;
	}

	public TimeStatisticImpl getMessageWaitTime() { return messageWaitTime; }
}
