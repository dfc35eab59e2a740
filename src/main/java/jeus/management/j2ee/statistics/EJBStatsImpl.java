/*
 * Shared base for the EJB statistics value objects. Each getter looks up one named entry in the
 * statistic map handed to StatsImpl and casts it to CountStatistic, so the stored entry must have
 * that type. Subclasses add getters for their bean kind on top of these six counters.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * EJB Statics, abstract class.
 */
public abstract class EJBStatsImpl extends StatsImpl implements EJBStats {

  private static final long serialVersionUID = 2198300495548425330L;

  CountStatistic createCountStatistics;
  CountStatistic removeCountStatistics;

  protected EJBStatsImpl() {
  }

  /**
   * Passes the name-to-statistic map up to StatsImpl, which every getter here reads from.
   */
  protected EJBStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  public CountStatistic getCreateCount() {
    return (CountStatistic) getStatistic("CreateCount");
  }

  public CountStatistic getRemoveCount() {
    return (CountStatistic) getStatistic("RemoveCount");
  }

  public CountStatistic getRequestCount() {
    return (CountStatistic) getStatistic("RequestCount");
  }

  public CountStatistic getCommittedCount() {
    return (CountStatistic) getStatistic("CommittedCount");
  }

  public CountStatistic getRolledbackCount() {
    return (CountStatistic) getStatistic("RolledbackCount");
  }

  public CountStatistic getTimeoutRolledbackCount() {
    return (CountStatistic) getStatistic("TimeoutRolledbackCount");
  }
}
