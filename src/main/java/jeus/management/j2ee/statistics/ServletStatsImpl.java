/*
 * Servlet statistics value object with one entry, service time, read under "ServiceTime" and cast
 * to TimeStatistic. ServletStatsHolder.toValueObject produces it.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.ServletStats;
import javax.management.j2ee.statistics.TimeStatistic;

public class ServletStatsImpl extends StatsImpl implements ServletStats {

  private static final long serialVersionUID = 5927115661343614786L;

  public ServletStatsImpl() {
  }

  public ServletStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }


  public TimeStatistic getServiceTime() {
    return (TimeStatistic) getStatistic("ServiceTime");
  }

}
