package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * The connections of a WebT connection group.
 */
public interface WebtConnectionGroupStats extends Stats {
	CountStatistic getTotalConnectionCount();

	CountStatistic getFreeConnectionCount();

	CountStatistic getUsedConnectionCount();
}
