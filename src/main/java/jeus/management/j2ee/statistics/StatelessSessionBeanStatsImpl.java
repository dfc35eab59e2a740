/*
 * Stateless session bean statistics under the JSR-77 StatelessSessionBeanStats interface; the map
 * constructor hands its table of snapshots, keyed by name, to SessionBeanStatsImpl.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.StatelessSessionBeanStats;

public class StatelessSessionBeanStatsImpl extends SessionBeanStatsImpl implements
    StatelessSessionBeanStats {

  private static final long serialVersionUID = -6113429453385683095L;

  public StatelessSessionBeanStatsImpl() {
  }

  public StatelessSessionBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }
}
