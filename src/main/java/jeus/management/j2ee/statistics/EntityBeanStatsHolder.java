/*
 * Snapshots its statistic map into a new EntityBeanStatsImpl on each toValueObject call.
 */
package jeus.management.j2ee.statistics;

public class EntityBeanStatsHolder extends EJBStatsHolder {

  public EntityBeanStatsImpl toValueObject() {
    return new EntityBeanStatsImpl(getStatisticImplMap());
  }
}
