package jeus.management.j2ee.statistics;

import java.util.Hashtable;
import java.util.Map;

import javax.management.j2ee.statistics.Statistic;

/**
 * The live statistics of a managed object, keyed by statistic name. toValueObject turns them
 * into the serializable Stats that the MBean returns.
 */
public abstract class StatsHolder {

  private final Hashtable<String, StatisticHolder> statMap;

  public StatsHolder() {
    statMap = new Hashtable<String, StatisticHolder>();
  }

  public StatsHolder(Hashtable<String, StatisticHolder> statMap) {
    this.statMap = statMap == null ? new Hashtable<String, StatisticHolder>() : statMap;
  }

  public StatisticHolder getStatistic(String name) {
    return statMap.get(name);
  }

  /** Adds the holder under its own name, replacing one of the same name. */
  public void setStatistic(StatisticHolder statistic) {
    statMap.put(statistic.getName(), statistic);
  }

  public void removeStatistic(String name) {
    statMap.remove(name);
  }

  public String[] getStatisticNames() {
    return statMap.keySet().toArray(new String[0]);
  }

  /** Snapshots of every holder, keyed by name. */
  protected Hashtable<String, Statistic> getStatisticImplMap() {
    Hashtable<String, Statistic> map = new Hashtable<String, Statistic>();
    for (Map.Entry<String, StatisticHolder> entry : statMap.entrySet()) {
      map.put(entry.getKey(), entry.getValue().toValueObject());
    }
    return map;
  }

  public abstract StatsImpl toValueObject();
}
