/*
 * JVM statistics read from the map: heap size as a bounded range, total size as a range, and up
 * time as a count. Each getter casts its named entry.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * JVM Statics
 */
public class JVMStatsImpl extends StatsImpl implements JVMStats {

  private static final long serialVersionUID = 1566128708375364591L;

  public JVMStatsImpl() {
  }

  public JVMStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  public BoundedRangeStatistic getHeapSize() {
    return (BoundedRangeStatistic) getStatistic("HeapSize");
  }

  @Override
  public RangeStatistic getTotalSize() {
      return (RangeStatistic) getStatistic("TotalSize");
  }

  public CountStatistic getUpTime() {
    // Up time is read as a CountStatistic rather than a TimeStatistic, so it comes as a single
    // count.
    return (CountStatistic) getStatistic("UpTime");
  }

}
