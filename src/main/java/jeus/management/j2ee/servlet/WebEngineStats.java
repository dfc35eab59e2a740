package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * The memory of the JVM a web engine runs in.
 */
public interface WebEngineStats extends Stats {
	CountStatistic getTotalMemory();

	CountStatistic getFreeMemory();
}
