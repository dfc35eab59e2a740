/*
 * JDBC pool statistics layered on the per-connection wait and use times. Each getter casts one
 * named map entry: counts for created and closed connections, bounded ranges for current, free,
 * minimum and maximum pool size, and a range for waiting threads. The data source name passes
 * through to JDBCConnectionStatsImpl.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * JDBCConnectionPool Statics
 */
public class JDBCConnectionPoolStatsImpl extends JDBCConnectionStatsImpl implements
        JDBCConnectionPoolStats {

  private static final long serialVersionUID = 3282504132977195038L;

  public JDBCConnectionPoolStatsImpl(String jdbcDataSource) {
    super(jdbcDataSource);
  }

  public JDBCConnectionPoolStatsImpl(String jdbcDataSource,
                                     Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(jdbcDataSource, statMap);
  }

  public CountStatistic getCreateCount() {
    return (CountStatistic) getStatistic("CreateCount");
  }

  public CountStatistic getCloseCount() {
    return (CountStatistic) getStatistic("CloseCount");
  }

  public BoundedRangeStatistic getPoolSize() {
    return (BoundedRangeStatistic) getStatistic("PoolSize");
  }

  public BoundedRangeStatistic getFreePoolSize() {
    return (BoundedRangeStatistic) getStatistic("FreePoolSize");
  }

  public RangeStatistic getWaitingThreadCount() {
    return (RangeStatistic) getStatistic("WaitingThreadCount");
  }

  /**
   * Min and max pool sizes are stored as bounded-range statistics rather than plain numbers, and
   * are read the same way as PoolSize. Each must be a BoundedRangeStatistic in the map.
   */
  public BoundedRangeStatistic getMinPoolSize() {
    return (BoundedRangeStatistic) getStatistic("MinPoolSize");
  }

  public BoundedRangeStatistic getMaxPoolSize() {
    return (BoundedRangeStatistic) getStatistic("MaxPoolSize");
  }

}
