package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * The requests and sessions of a web module (context).
 */
public interface WebModuleStats extends Stats {
	CountStatistic getRequestCount();

	CountStatistic getProcessingTime();

	CountStatistic getAllSessionsSize();

	CountStatistic getActiveSessionsSize();

	CountStatistic getPassivateSessionsSize();

	CountStatistic getLocalSessionsSize();
}
