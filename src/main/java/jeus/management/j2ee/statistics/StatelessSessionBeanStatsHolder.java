/*
 * Snapshots the live statistics into a serializable StatelessSessionBeanStatsImpl keyed by name.
 */
package jeus.management.j2ee.statistics;

public class StatelessSessionBeanStatsHolder extends EJBStatsHolder {

  public StatelessSessionBeanStatsImpl toValueObject() {
    return new StatelessSessionBeanStatsImpl(getStatisticImplMap());
  }
}
