/*
 * Snapshots its statistic map into a new JVMStatsImpl on each toValueObject call.
 */
package jeus.management.j2ee.statistics;

public class JVMStatsHolder extends StatsHolder {

  public JVMStatsImpl toValueObject() {
    return new JVMStatsImpl(getStatisticImplMap());
  }
}
