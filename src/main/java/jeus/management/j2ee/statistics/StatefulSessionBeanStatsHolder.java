/*
 * Snapshots the live statistics into a serializable StatefulSessionBeanStatsImpl keyed by name.
 */
package jeus.management.j2ee.statistics;

public class StatefulSessionBeanStatsHolder extends EJBStatsHolder {

  public StatefulSessionBeanStatsImpl toValueObject() {
    return new StatefulSessionBeanStatsImpl(getStatisticImplMap());
  }
}
