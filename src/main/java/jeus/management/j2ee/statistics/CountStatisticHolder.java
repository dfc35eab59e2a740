package jeus.management.j2ee.statistics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A live count. Updates are lock-free, so it can sit on hot paths.
 */
public class CountStatisticHolder extends StatisticHolder {

  private final AtomicLong count = new AtomicLong();

  public CountStatisticHolder(String name, String unit, String description) {
    super(name, unit, description);
  }

  /**
   * @param group the name of the group the statistic is reported in; the holder itself does not
   *          need it
   */
  public CountStatisticHolder(String group, String name, String unit, String description) {
    this(name, unit, description);
  }

  public long getCount() {
    return count.get();
  }

  public void setValue(long value) {
    count.set(value);
    sample();
  }

  public void increase() {
    count.incrementAndGet();
    sample();
  }

  public void decrease() {
    count.decrementAndGet();
    sample();
  }

  public void add(long value) {
    count.addAndGet(value);
    sample();
  }

  public CountStatisticImpl toValueObject() {
    CountStatisticImpl impl = new CountStatisticImpl(getName(), getUnit(), getDescription());
    impl.setValue(count.get());
    return stamp(impl);
  }
}
