/*
 * Snapshots the live statistics into a serializable SingletonSessionBeanStatsImpl keyed by name.
 */
package jeus.management.j2ee.statistics;

public class SingletonSessionBeanStatsHolder extends EJBStatsHolder {

  public SingletonSessionBeanStatsImpl toValueObject() {
    return new SingletonSessionBeanStatsImpl(getStatisticImplMap());
  }
}
