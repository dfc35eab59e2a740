package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.RangeStatistic;

/**
 * A current value with the lowest and highest values it has had since the start time.
 */
public class RangeStatisticImpl extends StatisticImpl implements RangeStatistic {

  private static final long serialVersionUID = 2961093421745129742L;

  private long current;
  private long highWaterMark;
  private long lowWaterMark;
  private boolean sampled;

  public RangeStatisticImpl(String name, String unit, String description) {
    super(name, unit, description);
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

  /** Sets the current value and moves the water marks to include it. */
  public synchronized void set(long value) {
    current = value;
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

  protected String valueString() {
    return " current=" + getCurrent() + " low=" + getLowWaterMark() + " high=" + getHighWaterMark();
  }
}
