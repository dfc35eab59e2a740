/*
 * Abstract base for session bean statistics. It adds only the method-ready count, read from the
 * map as a RangeStatistic, to the inherited EJB counters.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * SessionBean Statics, abstract class.
 */
public abstract class SessionBeanStatsImpl extends EJBStatsImpl implements
        javax.management.j2ee.statistics.SessionBeanStats {

  private static final long serialVersionUID = 4029983999117713568L;

  protected SessionBeanStatsImpl() {
  }

  protected SessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  public RangeStatistic getMethodReadyCount() {
    return (RangeStatistic) getStatistic("MethodReadyCount");
  }
}
