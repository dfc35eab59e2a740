package jeus.connector.stats;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JCAConnectionPoolStats;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * The statistics of a connector connection pool beyond JSR-77's: shrinks, invalidations, matches,
 * failed acquisitions and disposable connections.
 */
public interface JCAConnectionPoolExtendedStats extends JCAConnectionPoolStats {
    CountStatistic getShrinkCount();

    CountStatistic getInvalidationCount();

    CountStatistic getMatchFailCount();

    CountStatistic getMatchSuccessCount();

    CountStatistic getAcquireFailCount();

    RangeStatistic getDisposableConnections();
}
