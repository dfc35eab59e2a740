package jeus.management.j2ee;

import javax.management.j2ee.statistics.Stats;

/**
 * A managed object that provides performance statistics (JSR-77 StatisticsProvider).
 */
public interface StatisticsProvider {
	Stats getstats();
}
