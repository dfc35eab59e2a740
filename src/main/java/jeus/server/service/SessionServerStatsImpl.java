/*
 * Registers one count statistic under CONNECTION_COUNT at construction, and the getter looks it up
 * again under that same name.
 */
package jeus.server.service;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/**
 * Session server statistics: the number of connections.
 */
public class SessionServerStatsImpl extends StatsImpl implements
		SessionServerStats {
	/**
	 * Serves as both the registration key and the statistic's exposed name.
	 */
	public static final String CONNECTION_COUNT = "ConnectionCount";

	public SessionServerStatsImpl() {
		createConnectionCount();
	}

	private CountStatisticImpl createConnectionCount() {
		CountStatisticImpl stat = new CountStatisticImpl(CONNECTION_COUNT,
				"count", "the number of connections");
		setStatistic(stat);
		return stat;
	}

	/**
	 * The stored statistic is cast to CountStatisticImpl, so it relies on the type registered in
	 * createConnectionCount.
	 */
	public CountStatistic getConnectionCount() {
		return (CountStatisticImpl) getStatistic(CONNECTION_COUNT);
	}
}
