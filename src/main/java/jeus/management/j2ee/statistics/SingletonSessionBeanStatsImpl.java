/*
 * Singleton session bean statistics; the map constructor hands its table of snapshots, keyed by
 * name, to SessionBeanStatsImpl.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class SingletonSessionBeanStatsImpl extends SessionBeanStatsImpl {

  private static final long serialVersionUID = 3303905717016370166L;

  public SingletonSessionBeanStatsImpl() {
  }

  public SingletonSessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }
}
