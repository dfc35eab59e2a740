/*
 * Top-level JCA statistics. Besides its own statistic map, it keeps one vector of pool statistics
 * and one of non-pooled connection statistics, and hands each out as an array snapshot.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;
import java.util.Vector;

import javax.management.j2ee.statistics.JCAConnectionPoolStats;
import javax.management.j2ee.statistics.JCAConnectionStats;
import javax.management.j2ee.statistics.JCAStats;

public class JCAStatsImpl extends StatsImpl implements JCAStats {

  private static final long serialVersionUID = 8391559572090893430L;

  private Vector<JCAConnectionPoolStats> statsSet;
  private Vector<JCAConnectionStats> nonPooledConnectionsStatsSet;

  public JCAStatsImpl() {
    statsSet = new Vector<JCAConnectionPoolStats>();
    nonPooledConnectionsStatsSet = new Vector<JCAConnectionStats>();
  }

  /**
   * Keeps the given vectors themselves, not copies, so the caller's later changes show in the
   * getters and addStats writes into the caller's pool vector.
   */
  public JCAStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap,
                      Vector<JCAConnectionStats> nonPooledConnectionsStatsSet,
                      Vector<JCAConnectionPoolStats> poolStatsSet) {
    super(statMap);
    this.nonPooledConnectionsStatsSet = nonPooledConnectionsStatsSet;
    this.statsSet = poolStatsSet;
  }

  public JCAConnectionStats[] getConnections() {
    // toArray with a zero-length array makes Vector allocate one of the right size. Changing the
    // returned array leaves the vector untouched.
    return nonPooledConnectionsStatsSet.toArray(new JCAConnectionStats[0]);
  }

  public JCAConnectionPoolStats[] getConnectionPools() {
    return statsSet.toArray(new JCAConnectionPoolStats[0]);
  }

  /** Adds the statistics of the pool of a connection factory. */
  public void addStats(JCAConnectionPoolStats stats) {
    // Appends to the pool vector only, and Vector keeps duplicates and nulls. Only the pool vector
    // has an adding method here.
    statsSet.add(stats);
  }
}
