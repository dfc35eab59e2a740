/*
 * Live statistics holder for a session manager with a single count, the local session count;
 * toValueObject copies it into the serializable SessionContainerStatsImpl that getstats returns.
 * Subclasses add more counts in their constructors after this one has run.
 */
package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;

/**
 * The live session counts of a session manager.
 */
public class SessionContainerStatsHolder extends StatsHolder {

	public SessionContainerStatsHolder() {
		setStatistic(new CountStatisticHolder("LocalSessionCount", "count", "the number of sessions in this container"));
	}

	public CountStatisticHolder getLocalSessionCount() {
		return (CountStatisticHolder) getStatistic("LocalSessionCount");
	}

	public SessionContainerStatsImpl toValueObject() {
		return new SessionContainerStatsImpl(getStatisticImplMap());
	}
}
