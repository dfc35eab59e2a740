/*
 * Extends the JSR-77 entity bean statistics and this package's EJBStats with a count of
 * auto-removed EJB objects and range statistics for bean instances, EJB objects, threads and
 * passive beans.
 */
package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * Entity bean statistics with the bean instance, EJB object and thread counts.
 */
public interface EntityBeanStats extends javax.management.j2ee.statistics.EntityBeanStats, EJBStats {
  CountStatistic getAutoRemovedEJBObjectCount();

  RangeStatistic getTotalEJBBeanCount();

  RangeStatistic getActiveEJBBeanCount();

  RangeStatistic getTotalThreadCount();

  RangeStatistic getActiveThreadCount();

  RangeStatistic getTotalEJBObjectCount();

  RangeStatistic getActiveEJBObjectCount();

  RangeStatistic getPassiveCount();
}
