package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.TimeStatistic;

import jeus.management.j2ee.statistics.TimeStatisticImpl;

/**
 * The service time of a servlet; the servlet MBean creates it on first use.
 */
public class ServletStatsImpl extends jeus.management.j2ee.statistics.ServletStatsImpl {
	private static final long serialVersionUID = 6373046627446911426L;

	public static final String SERVICE_TIME = "ServiceTime";

	public TimeStatistic getSERVICE_TIME() {
		return (TimeStatistic) getStatistic(SERVICE_TIME);
	}

	public TimeStatisticImpl createSERVICE_TIME() {
		TimeStatisticImpl stat = new TimeStatisticImpl(SERVICE_TIME, "millisecond", "the execution time of the servlet");
		setStatistic(stat);
		return stat;
	}
}
