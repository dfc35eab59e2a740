package jeus.management.j2ee.statistics;

import java.util.Hashtable;

/**
 * Statistics of a resource adapter's work manager (accept, start and complete times, worker pool
 * size), keyed by the names the work manager gives them.
 */
public class JCAWorkManagerStatsImpl extends StatsImpl {

  private static final long serialVersionUID = -2380853245566519463L;

  public JCAWorkManagerStatsImpl() {
  }

  public JCAWorkManagerStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }
}
