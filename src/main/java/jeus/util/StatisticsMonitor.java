package jeus.util;

/**
 * Counts waiting callers through up and down, samples that count, and grades it as 1, 2 or 3.
 */
public class StatisticsMonitor {
  private int max;
  private int hi_percent; // multi: 100
  private int low_percent; // multi: 100
  private int totalCount;
  private int maxWaitCount;
  private int waitcount = 0;
  /**
   * Starting at 1 avoids division by zero but adds to the divisor: two samples of 10 give 20 / 3 =
   * 6.
   */
  private int hits = 1;

  public StatisticsMonitor(int max, int hi_percent, int low_percent) {
    this.max = max;
    this.hi_percent = hi_percent;
    this.low_percent = low_percent;
  }

  private int averageSnapshot() {
    int avg = totalCount / hits;
    reset();
    return avg;
  }

  private void reset() {
    totalCount = 0;
    maxWaitCount = waitcount;
    hits = 1;
  }

  public synchronized int isOverMaxInAvg() {
    // Each call ends the window, resetting the sample counters and the peak but not the live wait count.
    int avg = averageSnapshot();
    if (avg <= 0) {
      return 1;
    }

    // Average as a percentage of max: max 50 and avg 20 give 40.
    int result = ((avg * 100) / max);
    if (result >= hi_percent) {
      return 3;
    } else if (result >= low_percent) {
      return 2;
    }

    return 1;
  }

  public synchronized int isOverMaxInMaxCount() {
    // With max 10, a peak above 20 gives 3 and a peak above 15 gives 2. This check does not reset
    // the counters.
    int result = maxWaitCount - max;
    if (result > max) {
      return 3;
    } else if (result > (max / 2)) {
      return 2;
    }

    return 1;
  }

  public synchronized void up() {
    waitcount++;
    if (maxWaitCount < waitcount) {
      maxWaitCount = waitcount;
    }
  }

  public synchronized void down() {
    waitcount--;
  }

  public synchronized void sampling(int idle) {
    hits++;
    // Each sample adds the waiters minus the idle count.
    totalCount += (waitcount - idle);
  }
}
