package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * The sessions of a session container.
 */
public interface SessionStats extends Stats {
	CountStatistic getLocalSessionCount();
}
