/*
 * Holds a web engine's total and free JVM memory, in bytes, as a serializable value object. Both
 * counts are keyed by the WebEngineStatsHolder name constants that the constructor and the getters
 * share.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

public class WebEngineStatsImpl extends StatsImpl implements WebEngineStats {
	private static final long serialVersionUID = -3346153521587562812L;

	/** Starts with its two counts set to 0. */
	public WebEngineStatsImpl() {
		setStatistic(new CountStatisticImpl(WebEngineStatsHolder.TOTAL_MEMORY, "byte", "total memory size of JVM"));
		setStatistic(new CountStatisticImpl(WebEngineStatsHolder.FREE_MEMORY, "byte", "free memory size of JVM"));
	}

	/**
	 * Registers neither memory count itself, so the getters only find what the given map holds
	 * under those names.
	 */
	public WebEngineStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	public CountStatistic getTotalMemory() {
		return (CountStatistic) getStatistic(WebEngineStatsHolder.TOTAL_MEMORY);
	}

	public CountStatistic getFreeMemory() {
		return (CountStatistic) getStatistic(WebEngineStatsHolder.FREE_MEMORY);
	}
}
