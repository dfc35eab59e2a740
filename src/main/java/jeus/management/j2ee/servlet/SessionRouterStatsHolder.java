/*
 * Keeps the live counts of a peer-to-peer session container as named CountStatisticHolder objects
 * and turns them into a serializable SessionRouterStatsImpl snapshot on request. The constructor
 * registers six holders by name. Each typed getter fetches one back by the same name and casts it.
 * toValueObject hands the parent's map of value objects to the snapshot's map constructor.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;

/**
 * The live session counts of a distributed session manager.
 */
public class SessionRouterStatsHolder extends SessionContainerStatsHolder {

	public SessionRouterStatsHolder() {
		// The six names here must match the literals in the getters below and in
		// SessionRouterStatsImpl, since both sides look the statistics up only by these strings.
		setStatistic(new CountStatisticHolder("PassivatedSessionCount", "count", "the number of passivated local sessions"));
		setStatistic(new CountStatisticHolder("LocalFileDbSize", "count", "the size of the local file store"));
		setStatistic(new CountStatisticHolder("BackupSessionCount", "count", "the number of active backup sessions"));
		setStatistic(new CountStatisticHolder("PassivatedBackupSessionCount", "count", "the number of passivated backup sessions"));
		setStatistic(new CountStatisticHolder("BackupFileDbSize", "count", "the size of the backup file store"));
		setStatistic(new CountStatisticHolder("ConnectionCount", "count", "the number of connections to the other servers"));
	}

	public CountStatisticHolder getPassivatedSessionCount() {
		return (CountStatisticHolder) getStatistic("PassivatedSessionCount");
	}

	public CountStatisticHolder getLocalFileDbSize() {
		return (CountStatisticHolder) getStatistic("LocalFileDbSize");
	}

	public CountStatisticHolder getBackupSessionCount() {
		return (CountStatisticHolder) getStatistic("BackupSessionCount");
	}

	public CountStatisticHolder getPassivatedBackupSessionCount() {
		return (CountStatisticHolder) getStatistic("PassivatedBackupSessionCount");
	}

	public CountStatisticHolder getBackupFileDbSize() {
		return (CountStatisticHolder) getStatistic("BackupFileDbSize");
	}

	public CountStatisticHolder getConnectionCount() {
		return (CountStatisticHolder) getStatistic("ConnectionCount");
	}

	public SessionRouterStatsImpl toValueObject() {
		return new SessionRouterStatsImpl(getStatisticImplMap());
	}
}
