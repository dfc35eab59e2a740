/*
 * Top-level JDBC statistics holding two lists, connections and connection pools, alongside its own
 * statistic map. The getters hand out array snapshots of the lists.
 */
package jeus.management.j2ee.statistics;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.JDBCConnectionStats;
import javax.management.j2ee.statistics.JDBCStats;

/**
 * JDBC Statics
 */
public class JDBCStatsImpl extends StatsImpl implements JDBCStats {

  private static final long serialVersionUID = 9028854733489087400L;

  private ArrayList<JDBCConnectionStats> jdbcConnectionStatsList;
  private ArrayList<JDBCConnectionPoolStats> jdbcConnectionPoolStatsList;

  public JDBCStatsImpl() {
    jdbcConnectionStatsList = new ArrayList<JDBCConnectionStats>();
    jdbcConnectionPoolStatsList = new ArrayList<JDBCConnectionPoolStats>();
  }

  /**
   * Stores the caller's lists directly, so caller and object share them.
   * addJDBCConnectionPoolStats then appends into the caller's pool list.
   */
  public JDBCStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap,
                       ArrayList<JDBCConnectionStats> jdbcConnectionStatsList,
                       ArrayList<JDBCConnectionPoolStats> jdbcConnectionPoolStatsList) {
    super(statMap);
    this.jdbcConnectionStatsList = jdbcConnectionStatsList;
    this.jdbcConnectionPoolStatsList = jdbcConnectionPoolStatsList;
  }

  public JDBCConnectionStats[] getConnections() {
    // Presizing the array to size() lets toArray fill it in place. The result is a new array,
    // detached from the list.
    return jdbcConnectionStatsList.toArray(new JDBCConnectionStats[jdbcConnectionStatsList.size()]);
  }

  public JDBCConnectionPoolStats[] getConnectionPools() {
    return jdbcConnectionPoolStatsList.toArray(new JDBCConnectionPoolStats[jdbcConnectionPoolStatsList.size()]);
  }

  /** Adds the statistics of the connection pool of a data source. */
  public void addJDBCConnectionPoolStats(JDBCConnectionPoolStats stats) {
    // Appends to the pool list only; ArrayList keeps duplicates and nulls. The connection list has
    // no adding method here, so it changes only through the list passed to the constructor.
    jdbcConnectionPoolStatsList.add(stats);
  }
}
