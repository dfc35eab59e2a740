/*
 * Serializable value object of a central session container's statistics, returned by getstats. The
 * no-argument constructor takes the local session count from its superclass and adds four remote
 * and connection counts, all at 0; the map constructor takes an already filled map, such as the
 * holder's copy, and adds nothing.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;

/**
 * The sessions of a container that keeps them on a central session server.
 */
public class SessionContainerCentralStatsImpl extends SessionContainerStatsImpl implements SessionContainerCentralStats {
	private static final long serialVersionUID = 37005992213659675L;

	/** Starts with its counts set to 0. */
	public SessionContainerCentralStatsImpl() {
		setStatistic(new CountStatisticImpl("RemoteActiveSessionCount", "count", "the number of active sessions in the session server"));
		setStatistic(new CountStatisticImpl("RemotePassivatedSessionCount", "count", "the number of passivated sessions in the session server"));
		setStatistic(new CountStatisticImpl("TotalConnectionCount", "count", "the number of connections to the session server"));
		setStatistic(new CountStatisticImpl("InuseConnectionCount", "count", "the number of connections in use"));
	}

	/**
	 * This passes through SessionContainerStatsImpl to StatsImpl, so every statistic the getters
	 * ask for must already be in the map.
	 */
	public SessionContainerCentralStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	public CountStatistic getRemoteActiveSessionCount() {
		return (CountStatistic) getStatistic("RemoteActiveSessionCount");
	}

	public CountStatistic getRemotePassivatedSessionCount() {
		return (CountStatistic) getStatistic("RemotePassivatedSessionCount");
	}

	public CountStatistic getTotalConnectionCount() {
		return (CountStatistic) getStatistic("TotalConnectionCount");
	}

	public CountStatistic getInuseConnectionCount() {
		return (CountStatistic) getStatistic("InuseConnectionCount");
	}
}
