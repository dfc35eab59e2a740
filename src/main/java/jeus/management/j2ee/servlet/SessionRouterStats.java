/*
 * Adds the passivation, file store, backup session and connection counts of a peer-to-peer session
 * container to the local session count of SessionStats.
 */
package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * The sessions of a distributed (peer-to-peer) session container.
 */
public interface SessionRouterStats extends SessionStats {
	CountStatistic getPassivatedSessionCount();

	CountStatistic getLocalFileDbSize();

	CountStatistic getBackupSessionCount();

	CountStatistic getPassivatedBackupSessionCount();

	CountStatistic getBackupFileDbSize();

	CountStatistic getConnectionCount();
}
