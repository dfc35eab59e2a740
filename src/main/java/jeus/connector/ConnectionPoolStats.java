/*
 * Creates and owns the statistics objects that describe one connection pool and registers them
 * with a JCA pool stats container. The constructor only stores the pool settings. initStatsMonitor
 * must run before any getter, because until then every statistic field and getStats return null.
 * Pool code in this package reaches each statistic through the package-private getters to update
 * it, while getStats exposes the shared container.
 */
package jeus.connector;

import javax.management.j2ee.statistics.JCAConnectionPoolStats;

import jeus.management.j2ee.statistics.BoundedRangeStatisticImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.JCAConnectionPoolStatsImpl;
import jeus.management.j2ee.statistics.RangeStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

public final class ConnectionPoolStats {

	/**
	 * Read only in initStatsMonitor, to size the bounded statistics from the pool's max and max
	 * disposable count.
	 */
	private final ConnectionPoolInfo poolInfo;

	private JCAConnectionPoolStatsImpl poolStats;
	private TimeStatisticImpl waitTime;
	private TimeStatisticImpl useTime;
	private CountStatisticImpl createCount;
	private CountStatisticImpl destroyCount;
	private CountStatisticImpl shrinkCount;
	private CountStatisticImpl invalidateCount;
	private CountStatisticImpl dissociationCount;
	private CountStatisticImpl matchFailCount;
	private CountStatisticImpl matchSuccessCount;
	private CountStatisticImpl acquireFailCount;
	private BoundedRangeStatisticImpl freeConnections;
	private BoundedRangeStatisticImpl pooledConnections;
	private BoundedRangeStatisticImpl disposableConnections;
	private RangeStatisticImpl waitingThreadCount;

	ConnectionPoolStats(ConnectionPoolInfo poolInfo) {
		this.poolInfo = poolInfo;
	}

	/**
	 * Calling this again builds a fresh instance of every statistic and registers it on the given
	 * container, so the earlier instances are no longer returned by the getters.
	 */
	public void initStatsMonitor(JCAConnectionPoolStatsImpl stats) {
		this.poolStats = stats;

		waitTime = new TimeStatisticImpl("WaitTime", "millisecond", "waiting time for acquiring available connection");
		useTime = new TimeStatisticImpl("UseTime", "millisecond", "the time spent using a connection");
		createCount = new CountStatisticImpl("CreateCount", "connection", "the number of creating managed connection");
		// Registered under the name CloseCount, so monitoring output shows destroyed connections
		// under that label.
		destroyCount = new CountStatisticImpl("CloseCount", "connection", "the number of destroying managed connection");
		shrinkCount = new CountStatisticImpl("ShrinkCount", "connection", "the number of shrinked managed connection by pooled timeout");
		invalidateCount = new CountStatisticImpl("InvalidationCount", "connection",	"the number of invalidated managed connection by invalidation timeout");
		dissociationCount = new CountStatisticImpl("DissociationCount", "connection", "the number of dissociated managed connection by dissociation timeout");
		matchFailCount = new CountStatisticImpl("MatchFailCount", "count",	"the number of failure of matching connection");
		matchSuccessCount = new CountStatisticImpl("MatchSuccessCount", "count",	"the number of success of matching connection");
		acquireFailCount = new CountStatisticImpl("AcquireFailCount", "count",	"the number of failure of acquirng connection");
		// Free and pooled sizes both take poolInfo.getMax() and 0 as bound arguments. Because max
		// is final in ConnectionPoolInfo, this bound stays in step with the pool for its whole
		// life.
		freeConnections = new BoundedRangeStatisticImpl("FreePoolSize", "connection", "the number of free connections in the pool", poolInfo.getMax(), 0);
		pooledConnections = new BoundedRangeStatisticImpl("PoolSize", "connection", "the size of the connection pool", poolInfo.getMax(), 0);
		// Takes the max disposable count as read at this moment; a later setMaxDisposableCount
		// call does not reach this statistic.
		disposableConnections =	new BoundedRangeStatisticImpl("DisposableConnections", "connection", "the size of the disposable connection curretly active", poolInfo.getMaxDisposableCount(), 0);
		waitingThreadCount = new RangeStatisticImpl("WaitingThreadCount", "thread", "the number of threads waiting for a connection");

		// The three size statistics get an explicit current value of 0, so they report zero until
		// pool code updates them.
		freeConnections.set(0);
		pooledConnections.set(0);
		disposableConnections.set(0);

		// Every statistic created above is added here, and getStats returns this same container.
		stats.setStatistic(waitTime);
		stats.setStatistic(useTime);
		stats.setStatistic(destroyCount);
		stats.setStatistic(createCount);
		stats.setStatistic(shrinkCount);
		stats.setStatistic(invalidateCount);
		stats.setStatistic(dissociationCount);
		stats.setStatistic(matchFailCount);
		stats.setStatistic(matchSuccessCount);
		stats.setStatistic(waitingThreadCount);
		stats.setStatistic(acquireFailCount);
		stats.setStatistic(pooledConnections);
		stats.setStatistic(disposableConnections);
		stats.setStatistic(freeConnections);
	}

	/**
	 * Returns null before initStatsMonitor has been called.
	 */
	public JCAConnectionPoolStats getStats() {
		return this.poolStats;
	}

	TimeStatisticImpl getWaitTime() {
		return waitTime;
	}

	TimeStatisticImpl getUseTime() {
		return useTime;
	}

	CountStatisticImpl getCreateCount() {
		return createCount;
	}

	CountStatisticImpl getDestroyCount() {
		return this.destroyCount;
	}

	CountStatisticImpl getShrinkCount() {
		return shrinkCount;
	}

	CountStatisticImpl getInvalidateCount() {
		return invalidateCount;
	}

	CountStatisticImpl getDissociationCount() {
		return dissociationCount;
	}

	CountStatisticImpl getMatchFailCount() {
		return this.matchFailCount;
	}

	CountStatisticImpl getMatchSuccessCount() {
		return this.matchSuccessCount;
	}

	CountStatisticImpl getAcquireFailCount() {
		return acquireFailCount;
	}

	BoundedRangeStatisticImpl getFreeConnections() {
		return freeConnections;
	}

	BoundedRangeStatisticImpl getPooledConnections() {
		return pooledConnections;
	}

	BoundedRangeStatisticImpl getDisposableConnections() {
		return disposableConnections;
	}

	RangeStatisticImpl getWaitingThreadCount() {
		return waitingThreadCount;
	}
}
