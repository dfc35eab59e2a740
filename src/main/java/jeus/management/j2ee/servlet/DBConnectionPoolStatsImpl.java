/*
 * Holds a connection pool's three thread count statistics, each stored in the inherited statistic
 * table under its own name constant. A create method builds a statistic with unit "count" and
 * registers it. The matching getter looks it up by the same name, and DBConnectionPoolMo treats a
 * null result as not yet created.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class DBConnectionPoolStatsImpl extends StatsImpl {

	/**
	 * Each constant keys one statistic, and each create and get pair must use the same constant.
	 */
	public static final String ACTIVE_THREAD_COUNT = "ACTIVE_THREAD_COUNT";
	public static final String BLOCK_THREAD_COUNT = "BLOCK_THREAD_COUNT";
	public static final String ALL_THREAD_COUNT = "ALL_THREAD_COUNT";

	protected CountStatisticImpl createActiveThreadCount() {
		CountStatisticImpl stat = new CountStatisticImpl(ACTIVE_THREAD_COUNT,
				"count", "the number of active threads in db connection pool");
		// Registering under ACTIVE_THREAD_COUNT is what lets later getActiveThreadCount calls find
		// this statistic.
		setStatistic(stat);
		return stat;
	}

	public CountStatisticImpl getActiveThreadCount() {
		return (CountStatisticImpl) getStatistic(ACTIVE_THREAD_COUNT);
	}

	protected CountStatisticImpl createBlockThreadCount() {
		CountStatisticImpl stat = new CountStatisticImpl(BLOCK_THREAD_COUNT,
				"count", "the number of blocked threads in db connection pool");
		setStatistic(stat);
		return stat;
	}

	public CountStatisticImpl getBlockThreadCount() {
		return (CountStatisticImpl) getStatistic(BLOCK_THREAD_COUNT);
	}

	protected CountStatisticImpl createAllThreadCount() {
		CountStatisticImpl stat = new CountStatisticImpl(ALL_THREAD_COUNT,
				"count", "the number of all threads in db connection pool");
		setStatistic(stat);
		return stat;
	}

	public CountStatisticImpl getAllThreadCount() {
		return (CountStatisticImpl) getStatistic(ALL_THREAD_COUNT);
	}

}
