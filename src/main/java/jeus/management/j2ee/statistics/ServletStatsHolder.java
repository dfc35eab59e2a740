/*
 * Holder side of servlet statistics. It keeps the service-time holder in the holder map and
 * converts to ServletStatsImpl through getStatisticImplMap.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

public class ServletStatsHolder extends StatsHolder {

  public ServletStatsHolder() {
    super();
  }

  public ServletStatsHolder(Hashtable<String, StatisticHolder> statMap) {
    super(statMap);
  }

  public TimeStatisticHolder getServiceTime() {
    return (TimeStatisticHolder) getStatistic("ServiceTime");
  }
  
  public void setServiceTime(TimeStatisticHolder stat) {
    // No name is passed, so setStatistic chooses the key, while getServiceTime reads
    // "ServiceTime".
    setStatistic(stat);
  }

  @Override
  public ServletStatsImpl toValueObject() {
    return new ServletStatsImpl(getStatisticImplMap());
  }
}
