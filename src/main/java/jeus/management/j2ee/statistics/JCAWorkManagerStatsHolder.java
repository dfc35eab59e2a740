/*
 * Snapshots its statistic map into a new JCAWorkManagerStatsImpl on each toValueObject call.
 */
package jeus.management.j2ee.statistics;

public class JCAWorkManagerStatsHolder extends StatsHolder {

  public JCAWorkManagerStatsImpl toValueObject() {
    return new JCAWorkManagerStatsImpl(getStatisticImplMap());
  }
}
