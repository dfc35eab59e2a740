package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * EJB statistics with the request and transaction counts beside the JSR-77 create and remove
 * counts.
 */
public interface EJBStats extends javax.management.j2ee.statistics.EJBStats {
  CountStatistic getRequestCount();

  CountStatistic getCommittedCount();

  CountStatistic getRolledbackCount();

  CountStatistic getTimeoutRolledbackCount();
}
