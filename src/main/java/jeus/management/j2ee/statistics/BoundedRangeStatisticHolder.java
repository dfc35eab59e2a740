/*
 * Adds live upper and lower bounds to a range holder and snapshots all of it into a
 * BoundedRangeStatisticImpl.
 */
package jeus.management.j2ee.statistics;

/**
 * A live value between fixed bounds, with its low and high water marks.
 */
public class BoundedRangeStatisticHolder extends RangeStatisticHolder {

  /**
   * Volatile, so a thread taking a snapshot sees a bound set by another thread without taking a
   * lock; the two bounds are read separately, so one snapshot can mix bounds from different
   * moments.
   */
  private volatile long upperBound;
  private volatile long lowerBound;

  public BoundedRangeStatisticHolder(String name, String unit, String description,
      long upperBound, long lowerBound) {
    super(name, unit, description);
    this.upperBound = upperBound;
    this.lowerBound = lowerBound;
  }

  public long getUpperBound() {
    return upperBound;
  }

  public long getLowerBound() {
    return lowerBound;
  }

  public void setUpperBound(long upperBound) {
    this.upperBound = upperBound;
  }

  public void setLowerBound(long lowerBound) {
    this.lowerBound = lowerBound;
  }

  public BoundedRangeStatisticImpl toValueObject() {
    BoundedRangeStatisticImpl impl = new BoundedRangeStatisticImpl(getName(), getUnit(),
        getDescription(), upperBound, lowerBound);
    copyTo(impl);
    return stamp(impl);
  }
}
