/*
 * Value object for mail statistics with one getter, the sent-mail count. It is read by name from
 * the map and cast to CountStatistic; JavaMailStatsHolder builds it from its holder map.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JavaMailStats;

public class JavaMailStatsImpl extends StatsImpl implements JavaMailStats {

  private static final long serialVersionUID = 2526518062056288849L;

  public JavaMailStatsImpl() {
  }

  public JavaMailStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  public CountStatistic getSentMailCount() {
    return (CountStatistic) getStatistic("SentMailCount");
  }
}
