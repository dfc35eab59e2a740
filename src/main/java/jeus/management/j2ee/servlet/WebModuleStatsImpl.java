/*
 * Holds a web module's request and session counts as a serializable value object. Neither
 * constructor registers a count of its own. A count exists only once its create method has been
 * called, or when the map passed in already holds it. Each get method looks up the same literal
 * name that the matching create method registers.
 */
package jeus.management.j2ee.servlet;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/**
 * The requests and sessions of a web module. The web module creates each count on first use.
 */
public class WebModuleStatsImpl extends StatsImpl implements WebModuleStats {
	private static final long serialVersionUID = -1296315961123416813L;

	public WebModuleStatsImpl() {
	}

	public WebModuleStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	/**
	 * Builds a count starting at 0, registers it under its name and returns it so the caller can
	 * update the registered object directly; calling a create method again builds and registers a
	 * fresh zero count.
	 */
	private CountStatisticImpl create(String name, String unit, String description) {
		CountStatisticImpl stat = new CountStatisticImpl(name, unit, description);
		setStatistic(stat);
		return stat;
	}

	public CountStatistic getRequestCount() {
		return (CountStatistic) getStatistic("RequestCount");
	}

	public CountStatisticImpl createRegisterRequestCount() {
		return create("RequestCount", "request", "the number of total requests for a context");
	}

	public CountStatistic getProcessingTime() {
		return (CountStatistic) getStatistic("ProcessingTime");
	}

	/**
	 * The value is a total in milliseconds, per the description, even though the unit says count.
	 */
	public CountStatisticImpl createProcessingTime() {
		return create("ProcessingTime", "count", "the total time spend on processing requests (ms)");
	}

	public CountStatistic getAllSessionsSize() {
		return (CountStatistic) getStatistic("AllSessionsSize");
	}

	public CountStatisticImpl createAllSessionsSize() {
		return create("AllSessionsSize", "count", "the number of all session in context");
	}

	public CountStatistic getActiveSessionsSize() {
		return (CountStatistic) getStatistic("ActiveSessionsSize");
	}

	public CountStatisticImpl createActiveSessionsSize() {
		return create("ActiveSessionsSize", "count", "the number of active session in context");
	}

	public CountStatistic getPassivateSessionsSize() {
		return (CountStatistic) getStatistic("PassivateSessionsSize");
	}

	public CountStatisticImpl createPassivateSessionsSize() {
		return create("PassivateSessionsSize", "count", "the number of passivated session in context");
	}

	public CountStatistic getLocalSessionsSize() {
		return (CountStatistic) getStatistic("LocalSessionsSize");
	}

	public CountStatisticImpl createLocalSessionsSize() {
		return create("LocalSessionsSize", "count", "the number of local session in context");
	}
}
