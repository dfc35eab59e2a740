/*
 * Value object for URL statistics that adds no getters of its own and passes the statistic map to
 * the superclass.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.URLStats;

public class URLStatsImpl extends StatsImpl implements URLStats {

	public URLStatsImpl() { }

	public URLStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}

	private static final long serialVersionUID =  -2131821643227321402L;
}
