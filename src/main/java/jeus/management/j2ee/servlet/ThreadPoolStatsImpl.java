/*
 * Holds a thread pool's statistics as a serializable value object tagged with a statistic version.
 * The no-arg constructor produces a version-1 (blocking) object with only the six thread and
 * wait-queue counts. The map constructor takes both the version and the statistics from the
 * caller. Every getter looks its statistic up by a name constant from ThreadPoolStatsHolder and
 * casts it to CountStatistic, so the constants must match the keys the map was built with.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class ThreadPoolStatsImpl extends StatsImpl implements ThreadPoolStats {
	private static final long serialVersionUID = 2466618463233049575L;

	/**
	 * Set once in each constructor and not derived from the map, so the version reported is
	 * whatever the caller passed alongside the statistics.
	 */
	private final int statisticVersion;

	/** Version 1 statistics, with every count set to 0, for a pool that fills them in itself. */
	public ThreadPoolStatsImpl() {
		statisticVersion = ThreadPoolStatsHolder.BLOCKING_VERSION;
		String[] names = {ThreadPoolStatsHolder.ACTIVE_THREAD_COUNT, ThreadPoolStatsHolder.BLOCK_THREAD_COUNT,
				ThreadPoolStatsHolder.MIN_THREAD_COUNT, ThreadPoolStatsHolder.MAX_THREAD_COUNT,
				ThreadPoolStatsHolder.WAIT_QUEUE_COUNT, ThreadPoolStatsHolder.ALL_THREAD_COUNT};
		for (String name : names) {
			// The descriptions are left empty here, so each count is identified only by its name
			// and unit.
			setStatistic(new CountStatisticImpl(name, "count", ""));
		}
	}

	public ThreadPoolStatsImpl(int statisticVersion, Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
		this.statisticVersion = statisticVersion;
	}

	public int getStatisticVersion() {
		return statisticVersion;
	}

	public CountStatistic getActiveThreadCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.ACTIVE_THREAD_COUNT);
	}

	public CountStatistic getBlockThreadCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.BLOCK_THREAD_COUNT);
	}

	public CountStatistic getMinThreadCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.MIN_THREAD_COUNT);
	}

	public CountStatistic getMaxThreadCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.MAX_THREAD_COUNT);
	}

	public CountStatistic getWaitQueueCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.WAIT_QUEUE_COUNT);
	}

	public CountStatistic getAllThreadCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.ALL_THREAD_COUNT);
	}

	/**
	 * This getter and the ones below it name statistics the no-arg constructor does not register,
	 * so they only find something when the object came from the map constructor with those names.
	 */
	public CountStatistic getTotalConnectionCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.TOTAL_CONNECTION_COUNT);
	}

	public CountStatistic getMaxQueueCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.MAX_QUEUE_COUNT);
	}

	public CountStatistic getCurrentQueueCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.CURRENT_QUEUE_COUNT);
	}

	public CountStatistic getRemainQueueCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.REMAIN_QUEUE_COUNT);
	}

	public CountStatistic getPeakQueueCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.PEAK_QUEUE_COUNT);
	}

	public CountStatistic getTotalQueueCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.TOTAL_QUEUE_COUNT);
	}

	public CountStatistic getDifferenceQueue1MCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.DIFFERENCE_QUEUE_1M_COUNT);
	}

	public CountStatistic getDifferenceQueue5MCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.DIFFERENCE_QUEUE_5M_COUNT);
	}

	public CountStatistic getDifferenceQueue15MCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.DIFFERENCE_QUEUE_15M_COUNT);
	}

	/**
	 * The key is OVERFLOW_QUEUE_COUNT rather than a name matching the method, so a rename on
	 * either side must keep this pairing.
	 */
	public CountStatistic getOverflowCount() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.OVERFLOW_QUEUE_COUNT);
	}

	public CountStatistic getQueueWaitTimeAverage() {
		return (CountStatistic) getStatistic(ThreadPoolStatsHolder.TOTAL_QUEUE_WAIT_TIME_AVERAGE);
	}
}
