package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * Stateful session bean statistics with the bean instance, EJB object and thread counts.
 */
public interface StatefulSessionBeanStats extends
    javax.management.j2ee.statistics.StatefulSessionBeanStats, EJBStats {
  CountStatistic getAutoRemovedEJBObjectCount();

  RangeStatistic getTotalEJBBeanCount();

  RangeStatistic getActiveEJBBeanCount();

  RangeStatistic getTotalThreadCount();

  RangeStatistic getActiveThreadCount();

  RangeStatistic getTotalEJBObjectCount();

  RangeStatistic getActiveEJBObjectCount();
}
