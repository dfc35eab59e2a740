package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.CountStatistic;

/**
 * A count since the start time. The mutators are synchronized, so one object can be shared by the
 * threads that count and the MBean that reports it.
 */
public class CountStatisticImpl extends StatisticImpl implements CountStatistic {

  private static final long serialVersionUID = -3846016734916473658L;

  private long count;

  public CountStatisticImpl(String name, String unit, String description) {
    super(name, unit, description);
  }

  public synchronized long getCount() {
    return count;
  }

  public synchronized void setValue(long value) {
    count = value;
    sample();
  }

  public synchronized void increase() {
    count++;
    sample();
  }

  public synchronized void increase(long value) {
    count += value;
    sample();
  }

  public synchronized void decrease() {
    count--;
    sample();
  }

  public synchronized void add(long value) {
    count += value;
    sample();
  }

  /**
   * Adds the count gathered so far in another statistic, e.g. one kept before this one was
   * attached to an MBean.
   */
  public void update(CountStatisticImpl other) {
    if (other != null && other != this) {
      add(other.getCount());
    }
  }

  protected String valueString() {
    return " count=" + getCount();
  }
}
