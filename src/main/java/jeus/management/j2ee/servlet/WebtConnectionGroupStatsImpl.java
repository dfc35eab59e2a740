/*
 * Holds the total, free and used connection counts of a WebT connection group, each starting at 0
 * and registered under a public name constant that the getters reuse. Only a no-arg constructor
 * exists, so every object starts with all three counts. The code keeps no relation between them,
 * and each is set on its own.
 */
package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class WebtConnectionGroupStatsImpl extends StatsImpl implements WebtConnectionGroupStats {
	private static final long serialVersionUID = 5616063545442573325L;

	/**
	 * Public so other code can read the counts by the same keys the constructor uses.
	 */
	public static final String TOTAL_CONNECTION_COUNT = "TotalConnectionCount";
	public static final String FREE_CONNECTION_COUNT = "FreeConnectionCount";
	public static final String USED_CONNECTION_COUNT = "UsedConnectionCount";

	/** Starts with its three counts set to 0. */
	public WebtConnectionGroupStatsImpl() {
		setStatistic(new CountStatisticImpl(TOTAL_CONNECTION_COUNT, "count", "the number of connections in the group"));
		setStatistic(new CountStatisticImpl(FREE_CONNECTION_COUNT, "count", "the number of idle connections"));
		setStatistic(new CountStatisticImpl(USED_CONNECTION_COUNT, "count", "the number of active connections"));
	}

	public CountStatistic getTotalConnectionCount() {
		return (CountStatistic) getStatistic(TOTAL_CONNECTION_COUNT);
	}

	public CountStatistic getFreeConnectionCount() {
		return (CountStatistic) getStatistic(FREE_CONNECTION_COUNT);
	}

	public CountStatistic getUsedConnectionCount() {
		return (CountStatistic) getStatistic(USED_CONNECTION_COUNT);
	}
}
