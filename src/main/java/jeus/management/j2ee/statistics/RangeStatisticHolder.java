/*
 * Tracks a live value with its lowest and highest values and turns them into a RangeStatisticImpl
 * snapshot. Every change goes through set, which also refreshes the last sample time.
 */
package jeus.management.j2ee.statistics;

/**
 * A live value with its low and high water marks.
 */
public class RangeStatisticHolder extends StatisticHolder {

  private long current;
  private long highWaterMark;
  private long lowWaterMark;
  private boolean sampled;

  public RangeStatisticHolder(String name, String unit, String description) {
    super(name, unit, description);
  }

  public synchronized void set(long value) {
    current = value;
    // While unsampled, the first value becomes both marks, so the zero defaults never count as a
    // mark.
    if (!sampled || value > highWaterMark) {
      highWaterMark = value;
    }
    if (!sampled || value < lowWaterMark) {
      lowWaterMark = value;
    }
    sampled = true;
    sample();
  }

  public synchronized void increase() {
    set(current + 1);
  }

  public synchronized void decrease() {
    set(current - 1);
  }

  public synchronized long getCurrent() {
    return current;
  }

  public synchronized long getHighWaterMark() {
    return highWaterMark;
  }

  public synchronized long getLowWaterMark() {
    return lowWaterMark;
  }

  /** Copies the value and water marks into a snapshot. */
  protected synchronized void copyTo(RangeStatisticImpl impl) {
    // An unsampled holder leaves the snapshot unsampled. Setting low, then high, then current
    // makes the snapshot span both marks and end on current, which lies between them: low 2, high
    // 9, current 5 give marks 2 and 9 and current 5.
    if (sampled) {
      impl.set(lowWaterMark);
      impl.set(highWaterMark);
      impl.set(current);
    }
  }

  public RangeStatisticImpl toValueObject() {
    RangeStatisticImpl impl = new RangeStatisticImpl(getName(), getUnit(), getDescription());
    copyTo(impl);
    // Stamping comes after copyTo so the holder's times replace the sample times the snapshot's
    // set calls wrote.
    return stamp(impl);
  }
}
