/*
 * Serializable value object of a session container's statistics and the base of the central
 * variant. The no-argument constructor starts with the local session count at 0; the map
 * constructor takes filled statistics, such as a holder's copy, and adds none itself.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/**
 * The sessions of a session container.
 */
public class SessionContainerStatsImpl extends StatsImpl implements SessionStats {
	private static final long serialVersionUID = 31909929182223101L;

	/** Starts with its counts set to 0. */
	public SessionContainerStatsImpl() {
		setStatistic(new CountStatisticImpl("LocalSessionCount", "count", "the number of sessions in this container"));
	}

	public SessionContainerStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	public CountStatistic getLocalSessionCount() {
		return (CountStatistic) getStatistic("LocalSessionCount");
	}
}
