/*
 * Transaction statistics read from the named map. They cover active, committed and rolled-back
 * counts, timeout counts split by phase (active, prepare, prepared, commit), timeout rollbacks,
 * incomplete commits, and an execution time. Each getter only looks up its key and casts, so an
 * entry of another type throws ClassCastException.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * JTA Statics.
 */
public class JTAStatsImpl extends StatsImpl implements JTAStats {

  private static final long serialVersionUID = -6959968095837989239L;

  public JTAStatsImpl() {
  }

  public JTAStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  /**
   * Active count is a CountStatistic here, not a range, so it carries a single count and no water
   * marks.
   */
  public CountStatistic getActiveCount() {
    return (CountStatistic) getStatistic("ActiveCount");
  }

  public CountStatistic getCommittedCount() {
    return (CountStatistic) getStatistic("CommittedCount");
  }

  public CountStatistic getRolledbackCount() {
    return (CountStatistic) getStatistic("RolledbackCount");
  }

  @Override
  public CountStatistic getTimeoutCount() {
    return (CountStatistic) getStatistic("TimeoutCount");
  }

  @Override
  public CountStatistic getTimeoutRolledbackCount() {
    return (CountStatistic) getStatistic("TimeoutRolledbackCount");
  }

  @Override
  public CountStatistic getActiveTimeoutCount() {
    return (CountStatistic) getStatistic("ActiveTimeoutCount");
  }

  @Override
  public CountStatistic getPrepareTimeoutCount() {
    return (CountStatistic) getStatistic("PrepareTimeoutCount");
  }

  @Override
  public CountStatistic getPreparedTimeoutCount() {
    return (CountStatistic) getStatistic("PreparedTimeoutCount");
  }

  @Override
  public CountStatistic getCommitTimeoutCount() {
    return (CountStatistic) getStatistic("CommitTimeoutCount");
  }

  @Override
  public CountStatistic getIncompleteCommitCount() {
    return (CountStatistic) getStatistic("IncompleteCommitCount");
  }

  @Override
  public TimeStatistic getExecutionTime() {
    // The only time-valued entry here: callers read min, max, total and count from it rather than
    // a single number.
    return (TimeStatistic) getStatistic("ExecutionTime");
  }
}
