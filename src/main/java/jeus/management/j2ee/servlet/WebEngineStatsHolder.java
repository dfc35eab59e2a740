/*
 * Registers two byte-valued count statistics, total and free memory, at construction and exposes
 * them through typed getters that look them up by name; toValueObject wraps the current statistics
 * map in a WebEngineStatsImpl.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;

public class WebEngineStatsHolder extends StatsHolder {
	
	/**
	 * total memory size of web engine
	 */
	public static final String TOTAL_MEMORY = "TotalMemory";
	
	/**
	 * free memory size of web engine
	 */
	public static final String FREE_MEMORY = "FreeMemory";
	
	/**
	 * Creating both here lets the getters find them without a separate create step.
	 */
	public WebEngineStatsHolder() {
		createTotalMemory();
		createFreeMemory();
	}
			
	private CountStatisticHolder createTotalMemory() {
		CountStatisticHolder stat = new CountStatisticHolder(TOTAL_MEMORY, "byte", "total memory size of JVM");
		
		setStatistic(stat);
		return stat;
	}
	
	/**
	 * The cast holds because the entry under this name is created as a CountStatisticHolder.
	 */
	public CountStatisticHolder getTotalMemory() {
		return (CountStatisticHolder)getStatistic(TOTAL_MEMORY);
	}
	
	private CountStatisticHolder createFreeMemory() {
		CountStatisticHolder stat = new CountStatisticHolder(FREE_MEMORY, "byte", "free memory size of JVM");
		
		setStatistic(stat);
		return stat;
	}
	
	public CountStatisticHolder getFreeMemory() {
		return (CountStatisticHolder)getStatistic(FREE_MEMORY);
	}
	
	@Override
	public WebEngineStatsImpl  toValueObject() {
		return new WebEngineStatsImpl(getStatisticImplMap());
	}
}
