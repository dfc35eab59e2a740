/*
 * Accumulates run count, minimum, maximum and total time under the holder's lock as runs are
 * recorded. toValueObject copies them into a TimeStatisticImpl and stamps the holder's times.
 */
package jeus.management.j2ee.statistics;

/**
 * Live timing of an operation; each run is recorded with addData.
 */
public class TimeStatisticHolder extends StatisticHolder {

  private long count;
  private long maxTime;
  private long minTime;
  private long totalTime;

  public TimeStatisticHolder(String name, String unit, String description) {
    super(name, unit, description);
  }

  public synchronized void addData(long time) {
    // With count zero the first run sets both minimum and maximum; runs of 5 then 3 give min 3,
    // max 5, total 8, count 2.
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

  public TimeStatisticImpl toValueObject() {
    TimeStatisticImpl impl = new TimeStatisticImpl(getName(), getUnit(), getDescription());
    // Copying under the lock keeps the four values from one consistent moment.
    synchronized (this) {
      impl.setValues(count, minTime, maxTime, totalTime);
    }
    return stamp(impl);
  }
}
