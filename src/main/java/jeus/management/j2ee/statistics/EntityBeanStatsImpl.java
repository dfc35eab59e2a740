/*
 * Read-only view of entity bean statistics built on the EJB counters. Each getter fetches one
 * named entry from the map given at construction and casts it to CountStatistic or RangeStatistic.
 * Nothing is computed here: values are whatever the map's producer stored, and an entry of the
 * wrong type makes the cast throw ClassCastException.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * EntityBean Statics
 */
public class EntityBeanStatsImpl extends EJBStatsImpl implements EntityBeanStats {

  private static final long serialVersionUID = 5269138640761933255L;

  public EntityBeanStatsImpl() {
  }

  public EntityBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  /**
   * Ready and pooled counts are ranges, so callers get a current value plus low and high water
   * marks rather than a running total.
   */
  public RangeStatistic getReadyCount() {
    return (RangeStatistic) getStatistic("ReadyCount");
  }

  public RangeStatistic getPooledCount() {
    return (RangeStatistic) getStatistic("PooledCount");
  }

  /**
   * Each key equals the method name without "get", so any new getter needs the producer to store
   * its entry under that exact name.
   */
  @Override
  public CountStatistic getAutoRemovedEJBObjectCount() {
    return (CountStatistic) getStatistic("AutoRemovedEJBObjectCount");
  }

  @Override
  public RangeStatistic getTotalEJBBeanCount() {
    return (RangeStatistic) getStatistic("TotalEJBBeanCount");
  }

  @Override
  public RangeStatistic getActiveEJBBeanCount() {
    return (RangeStatistic) getStatistic("ActiveEJBBeanCount");
  }

  @Override
  public RangeStatistic getTotalThreadCount() {
    return (RangeStatistic) getStatistic("TotalThreadCount");
  }

  @Override
  public RangeStatistic getActiveThreadCount() {
    return (RangeStatistic) getStatistic("ActiveThreadCount");
  }

  @Override
  public RangeStatistic getTotalEJBObjectCount() {
    return (RangeStatistic) getStatistic("TotalEJBObjectCount");
  }

  @Override
  public RangeStatistic getActiveEJBObjectCount() {
    return (RangeStatistic) getStatistic("ActiveEJBObjectCount");
  }

  @Override
  public RangeStatistic getPassiveCount() {
    return (RangeStatistic) getStatistic("PassiveCount");
  }
}
