/*
 * Each counter is created once per instance, and this class only ever increases it. The getters
 * return the live statistic objects, so a reader that holds one sees later increments without
 * asking again.
 */
package jeus.jdbc.info;

import jeus.management.j2ee.statistics.CountStatisticImpl;

/**
 * The counts of physical connections a pool created and closed.
 */
public class DynamicPoolStatsAndInfo {
	private final CountStatisticImpl createCount = new CountStatisticImpl("CreateCount", "connection",
			"the number of connections created");
	private final CountStatisticImpl closeCount = new CountStatisticImpl("CloseCount", "connection",
			"the number of connections closed");

	public CountStatisticImpl getCreatCountStat() {
		return createCount;
	}

	public CountStatisticImpl getCloseCountStat() {
		return closeCount;
	}

	public void incCreateCount() {
		createCount.increase();
	}

	public void incCloseCount() {
		closeCount.increase();
	}
}
