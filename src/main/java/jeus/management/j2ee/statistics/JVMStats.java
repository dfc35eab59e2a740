package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * JVM statistics with the total memory of the JVM beside the JSR-77 heap size and up time.
 */
public interface JVMStats extends javax.management.j2ee.statistics.JVMStats {
  RangeStatistic getTotalSize();
}
