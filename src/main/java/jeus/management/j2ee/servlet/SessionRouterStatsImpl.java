/*
 * Carries the counts of a peer-to-peer session container as a serializable value object that a
 * management client reads through the SessionRouterStats getters. It is built either with six zero
 * counts, or from a statistics map such as the one SessionRouterStatsHolder.toValueObject passes
 * in. Each getter looks its count up by a literal name and casts it to CountStatistic.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;

/**
 * The sessions of a distributed (peer-to-peer) session container.
 */
public class SessionRouterStatsImpl extends SessionContainerStatsImpl implements SessionRouterStats {
	/**
	 * Fixes the serialized form's identity; changing it makes snapshots serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 65440377715269L;

	/** Starts with its counts set to 0. */
	public SessionRouterStatsImpl() {
		setStatistic(new CountStatisticImpl("PassivatedSessionCount", "count", "the number of passivated local sessions"));
		setStatistic(new CountStatisticImpl("LocalFileDbSize", "count", "the size of the local file store"));
		setStatistic(new CountStatisticImpl("BackupSessionCount", "count", "the number of active backup sessions"));
		setStatistic(new CountStatisticImpl("PassivatedBackupSessionCount", "count", "the number of passivated backup sessions"));
		setStatistic(new CountStatisticImpl("BackupFileDbSize", "count", "the size of the backup file store"));
		setStatistic(new CountStatisticImpl("ConnectionCount", "count", "the number of connections to the other servers"));
	}

	/**
	 * Adds none of the six defaults, so only the statistics in the given map exist and the getters
	 * depend on the map using the same names.
	 */
	public SessionRouterStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	public CountStatistic getPassivatedSessionCount() {
		return (CountStatistic) getStatistic("PassivatedSessionCount");
	}

	public CountStatistic getLocalFileDbSize() {
		return (CountStatistic) getStatistic("LocalFileDbSize");
	}

	public CountStatistic getBackupSessionCount() {
		return (CountStatistic) getStatistic("BackupSessionCount");
	}

	public CountStatistic getPassivatedBackupSessionCount() {
		return (CountStatistic) getStatistic("PassivatedBackupSessionCount");
	}

	public CountStatistic getBackupFileDbSize() {
		return (CountStatistic) getStatistic("BackupFileDbSize");
	}

	public CountStatistic getConnectionCount() {
		return (CountStatistic) getStatistic("ConnectionCount");
	}
}
