/*
 * Holds the timing of an operation as run count, minimum, maximum and total time, each change
 * guarded by the object's lock. Runs arrive one at a time through addData, as a whole through
 * setValues, or by merging another statistic with update; reset starts the measurement over.
 */
package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.TimeStatistic;

/**
 * Timing of an operation: how often it ran and its minimum, maximum and total time.
 */
public class TimeStatisticImpl extends StatisticImpl implements TimeStatistic {

  private static final long serialVersionUID = 5479622758745356235L;

  private long count;
  private long maxTime;
  private long minTime;
  private long totalTime;

  public TimeStatisticImpl(String name, String unit, String description) {
    super(name, unit, description);
  }

  public synchronized long getCount() {
    return count;
  }

  public synchronized long getMaxTime() {
    return maxTime;
  }

  public synchronized long getMinTime() {
    return minTime;
  }

  public synchronized long getTotalTime() {
    return totalTime;
  }

  /** Records one run that took the given time. */
  public synchronized void addData(long time) {
    if (count == 0 || time < minTime) {
      minTime = time;
    }
    if (count == 0 || time > maxTime) {
      maxTime = time;
    }
    totalTime += time;
    count++;
    sample();
  }

  /** Merges the runs recorded in another statistic into this one. */
  public void update(TimeStatisticImpl other) {
    // Merging with itself is skipped, since it would double the count and total.
    if (other == null || other == this) {
      return;
    }
    long oCount, oMin, oMax, oTotal;
    // The other's values are read under its lock and merged under this one's, so the two locks are
    // never held together.
    synchronized (other) {
      oCount = other.count;
      oMin = other.minTime;
      oMax = other.maxTime;
      oTotal = other.totalTime;
    }
    // An empty statistic adds nothing and leaves the last sample time untouched.
    if (oCount == 0) {
      return;
    }
    synchronized (this) {
      // An empty target takes the other's marks outright. Merging count 1, min 1, max 4, total 4
      // into count 2, min 3, max 5, total 8 gives count 3, min 1, max 5, total 12.
      if (count == 0 || oMin < minTime) {
        minTime = oMin;
      }
      if (count == 0 || oMax > maxTime) {
        maxTime = oMax;
      }
      totalTime += oTotal;
      count += oCount;
      sample();
    }
  }

  /**
   * Does not call sample, so the caller sets the times, as TimeStatisticHolder does through stamp.
   */
  synchronized void setValues(long count, long minTime, long maxTime, long totalTime) {
    this.count = count;
    this.minTime = minTime;
    this.maxTime = maxTime;
    this.totalTime = totalTime;
  }

  /**
   * Zeroes all four values and restarts the start time, so the next run sets both marks anew.
   */
  public synchronized void reset() {
    count = maxTime = minTime = totalTime = 0;
    startTime = System.currentTimeMillis();
    sample();
  }

  protected String valueString() {
    return " count=" + getCount() + " min=" + getMinTime() + " max=" + getMaxTime()
        + " total=" + getTotalTime();
  }
}
