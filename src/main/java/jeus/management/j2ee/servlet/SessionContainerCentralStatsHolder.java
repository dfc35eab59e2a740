/*
 * Live statistics holder for a central session container: the inherited constructor registers the
 * local session count and this one adds counts for remote active and passivated sessions and for
 * total and in-use connections, five in all. Getters look them up by name, and toValueObject
 * copies them into a serializable SessionContainerCentralStatsImpl.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;

/**
 * The live session counts of a container with a central session server.
 */
public class SessionContainerCentralStatsHolder extends SessionContainerStatsHolder {

	public SessionContainerCentralStatsHolder() {
		setStatistic(new CountStatisticHolder("RemoteActiveSessionCount", "count", "the number of active sessions in the session server"));
		setStatistic(new CountStatisticHolder("RemotePassivatedSessionCount", "count", "the number of passivated sessions in the session server"));
		setStatistic(new CountStatisticHolder("TotalConnectionCount", "count", "the number of connections to the session server"));
		setStatistic(new CountStatisticHolder("InuseConnectionCount", "count", "the number of connections in use"));
	}

	/**
	 * These names must stay identical to those in the constructor and in
	 * SessionContainerCentralStatsImpl, since toValueObject carries the statistics across by name.
	 */
	public CountStatisticHolder getRemoteActiveSessionCount() {
		return (CountStatisticHolder) getStatistic("RemoteActiveSessionCount");
	}

	public CountStatisticHolder getRemotePassivatedSessionCount() {
		return (CountStatisticHolder) getStatistic("RemotePassivatedSessionCount");
	}

	public CountStatisticHolder getTotalConnectionCount() {
		return (CountStatisticHolder) getStatistic("TotalConnectionCount");
	}

	public CountStatisticHolder getInuseConnectionCount() {
		return (CountStatisticHolder) getStatistic("InuseConnectionCount");
	}

	public SessionContainerCentralStatsImpl toValueObject() {
		return new SessionContainerCentralStatsImpl(getStatisticImplMap());
	}
}
