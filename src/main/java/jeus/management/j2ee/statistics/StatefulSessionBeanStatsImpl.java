/*
 * Gives typed access to the statistics of a stateful session bean: each getter looks up one fixed
 * name in the statistic map kept by the superclass and casts the entry to CountStatistic or
 * RangeStatistic.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * Statistic for StatefulSessionBean modules
 */
public class StatefulSessionBeanStatsImpl extends SessionBeanStatsImpl implements StatefulSessionBeanStats {

	public StatefulSessionBeanStatsImpl() { }

	/**
	 * The map goes to the superclass unchanged, and its keys must match the names used by the
	 * getters below.
	 */
	public StatefulSessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	public RangeStatistic getPassiveCount() {
		// If an entry under this name holds another statistic type, the cast fails with
		// ClassCastException.
		return (RangeStatistic)getStatistic("PassiveCount");
	}

    @Override
    public CountStatistic getAutoRemovedEJBObjectCount() {
        // This is the only count-type statistic here; every other getter casts to RangeStatistic.
        return (CountStatistic) getStatistic("AutoRemovedEJBObjectCount");
    }

    @Override
    public RangeStatistic getTotalEJBBeanCount() {
        return (RangeStatistic) getStatistic("TotalEJBBeanCount");
    }

    @Override
    public RangeStatistic getActiveEJBBeanCount() {
        return (RangeStatistic) getStatistic("ActiveEJBBeanCount");
    }

    @Override
    public RangeStatistic getTotalThreadCount() {
        return (RangeStatistic) getStatistic("TotalThreadCount");
    }

    @Override
    public RangeStatistic getActiveThreadCount() {
        return (RangeStatistic) getStatistic("ActiveThreadCount");
    }

    @Override
    public RangeStatistic getTotalEJBObjectCount() {
        return (RangeStatistic) getStatistic("TotalEJBObjectCount");
    }

    @Override
    public RangeStatistic getActiveEJBObjectCount() {
        return (RangeStatistic) getStatistic("ActiveEJBObjectCount");
    }

    private static final long serialVersionUID = -5745137228082182649L;
}
