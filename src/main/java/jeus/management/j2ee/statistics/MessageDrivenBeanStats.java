/*
 * Adds range statistics for all and active bean instances to the JSR-77 message-driven bean
 * statistics and the extended EJB statistics.
 */
package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

public interface MessageDrivenBeanStats extends
    javax.management.j2ee.statistics.MessageDrivenBeanStats, EJBStats {
  RangeStatistic getTotalEJBBeanCount();

  RangeStatistic getActiveEJBBeanCount();
}
