package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * The sessions of a container that keeps them on a central session server.
 */
public interface SessionContainerCentralStats extends SessionStats {
	CountStatistic getRemoteActiveSessionCount();

	CountStatistic getRemotePassivatedSessionCount();

	CountStatistic getTotalConnectionCount();

	CountStatistic getInuseConnectionCount();
}
