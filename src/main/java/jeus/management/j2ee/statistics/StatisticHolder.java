package jeus.management.j2ee.statistics;

/**
 * The live side of a statistic: the object the measured code updates. An MBean hands out a
 * snapshot of it, made by toValueObject, rather than the holder itself.
 */
public abstract class StatisticHolder {

  private final String name;
  private final String unit;
  private final String description;
  private volatile long startTime;
  private volatile long lastSampleTime;

  protected StatisticHolder(String name, String unit, String description) {
    this.name = name;
    this.unit = unit;
    this.description = description;
    this.startTime = System.currentTimeMillis();
    this.lastSampleTime = startTime;
  }

  public String getName() {
    return name;
  }

  public String getUnit() {
    return unit;
  }

  public String getDescription() {
    return description;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getLastSampleTime() {
    return lastSampleTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  protected void sample() {
    lastSampleTime = System.currentTimeMillis();
  }

  /** Copies the times of this holder into a snapshot. */
  protected <T extends StatisticImpl> T stamp(T impl) {
    impl.setStartTime(startTime);
    impl.setLastSampleTime(lastSampleTime);
    return impl;
  }

  /** A snapshot of the current values. */
  public abstract StatisticImpl toValueObject();
}
