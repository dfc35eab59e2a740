package jeus.management.j2ee.statistics;

import java.io.Serializable;

import javax.management.j2ee.statistics.Statistic;

/**
 * A JSR-77 statistic value: a name, a unit, a description and the time the measurement started
 * and was last sampled. The subclasses add the measured values and the operations that change
 * them.
 */
public class StatisticImpl implements Statistic, Serializable, Cloneable {

  private static final long serialVersionUID = 4366498812462385618L;

  private final String name;
  private final String unit;
  private final String description;
  protected long startTime;
  protected long lastSampleTime;

  public StatisticImpl(String name, String unit, String description) {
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

  public void setLastSampleTime(long lastSampleTime) {
    this.lastSampleTime = lastSampleTime;
  }

  /** Marks the statistic as sampled now. */
  protected void sample() {
    lastSampleTime = System.currentTimeMillis();
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public String toString() {
    return "[" + name + "(" + unit + ")" + valueString() + "]";
  }

  protected String valueString() {
    return "";
  }
}
