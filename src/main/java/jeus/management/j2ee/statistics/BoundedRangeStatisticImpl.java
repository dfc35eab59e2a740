package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.BoundedRangeStatistic;

/**
 * A range statistic whose value has fixed upper and lower bounds, e.g. the size of a pool between
 * its configured maximum and minimum.
 */
public class BoundedRangeStatisticImpl extends RangeStatisticImpl implements BoundedRangeStatistic {

  private static final long serialVersionUID = -1530963547591867498L;

  private long upperBound;
  private long lowerBound;

  public BoundedRangeStatisticImpl(String name, String unit, String description, long upperBound,
      long lowerBound) {
    super(name, unit, description);
    this.upperBound = upperBound;
    this.lowerBound = lowerBound;
  }

  public synchronized long getUpperBound() {
    return upperBound;
  }

  public synchronized long getLowerBound() {
    return lowerBound;
  }

  public synchronized void setUpperBound(long upperBound) {
    this.upperBound = upperBound;
  }

  public synchronized void setLowerBound(long lowerBound) {
    this.lowerBound = lowerBound;
  }

  protected String valueString() {
    return super.valueString() + " lower=" + getLowerBound() + " upper=" + getUpperBound();
  }
}
