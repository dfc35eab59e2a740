/*
 * Per-connection JDBC statistics: the data source name given at construction, plus wait and use
 * times read by name from the map and cast to TimeStatistic.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.JDBCConnectionStats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * JDBCConnection Statics
 */
public class JDBCConnectionStatsImpl extends StatsImpl implements
        JDBCConnectionStats {

  private static final long serialVersionUID = 2064702285365230268L;

  private String jdbcDataSource;

  /**
   * Without a map, StatsImpl is built by its no-argument constructor; the data source name is
   * still kept.
   */
  public JDBCConnectionStatsImpl(String jdbcDataSource) {
    this.jdbcDataSource = jdbcDataSource;
  }

  public JDBCConnectionStatsImpl(String jdbcDataSource,
                                 Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
    this.jdbcDataSource = jdbcDataSource;
  }

  public String getJdbcDataSource() {
    return jdbcDataSource;
  }

  public TimeStatistic getWaitTime() {
    return (TimeStatistic) getStatistic("WaitTime");
  }

  public TimeStatistic getUseTime() {
    return (TimeStatistic) getStatistic("UseTime");
  }
}
