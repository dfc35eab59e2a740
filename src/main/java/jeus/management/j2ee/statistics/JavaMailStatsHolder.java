/*
 * Holder-side mail statistics. getSentMailCount returns the holder entry, and toValueObject turns
 * the holder map into a JavaMailStatsImpl via getStatisticImplMap.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class JavaMailStatsHolder extends StatsHolder {

  public JavaMailStatsHolder() {
    super();
  }

  public JavaMailStatsHolder(Hashtable<String, StatisticHolder> statMap) {
    super(statMap);
  }

  public CountStatisticHolder getSentMailCount() {
    return (CountStatisticHolder) getStatistic("SentMailCount");
  }

  @Override
  public JavaMailStatsImpl toValueObject() {
    return new JavaMailStatsImpl(getStatisticImplMap());
  }
}
