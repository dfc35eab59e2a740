package jeus.management.j2ee.thread;

import java.util.Map;

import jeus.management.j2ee.statistics.StatsHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;

/**
 * The live statistics of a managed thread pool, as the pool hands them over.
 */
public class ThreadPoolStatsHolder extends StatsHolder {

	public ThreadPoolStatsHolder(Map<String, TimeStatisticHolder> statsMap) {
		for (TimeStatisticHolder holder : statsMap.values()) {
			setStatistic(holder);
		}
	}

	public ThreadPoolStatsImpl toValueObject() {
		return new ThreadPoolStatsImpl(getStatisticImplMap());
	}
}
