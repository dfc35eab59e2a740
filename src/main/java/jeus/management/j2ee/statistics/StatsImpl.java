package jeus.management.j2ee.statistics;

import java.io.Serializable;
import java.util.Hashtable;

import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

/**
 * A set of statistics keyed by statistic name, as the JSR-77 Stats interface describes. The
 * subclasses add typed getters that read the map by name.
 */
public class StatsImpl implements Stats, Serializable {

  private static final long serialVersionUID = -4993596066302525633L;

  private final Hashtable<String, Statistic> statMap;

  public StatsImpl() {
    statMap = new Hashtable<String, Statistic>();
  }

  public StatsImpl(Hashtable<String, Statistic> statMap) {
    this.statMap = statMap == null ? new Hashtable<String, Statistic>() : statMap;
  }

  public Statistic getStatistic(String statisticName) {
    return statMap.get(statisticName);
  }

  public String[] getStatisticNames() {
    return statMap.keySet().toArray(new String[0]);
  }

  public Statistic[] getStatistics() {
    return statMap.values().toArray(new Statistic[0]);
  }

  /** Adds the statistic under its own name, replacing one of the same name. */
  public void setStatistic(Statistic statistic) {
    statMap.put(statistic.getName(), statistic);
  }

  public void removeStatistic(String statisticName) {
    statMap.remove(statisticName);
  }

  protected Hashtable<String, Statistic> getStatisticMap() {
    return statMap;
  }

  public String toString() {
    StringBuilder buffer = new StringBuilder();
    for (Statistic statistic : getStatistics()) {
      buffer.append(statistic).append('\n');
    }
    return buffer.toString();
  }
}
