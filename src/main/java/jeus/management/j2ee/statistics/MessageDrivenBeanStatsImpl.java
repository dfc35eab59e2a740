/*
 * Message-driven bean statistics on top of the EJB counters: a message count, plus total and
 * active bean counts as ranges. Each is read by key from the map and cast.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;

/**
 * MessageDrivenBean Statics
 */
public class MessageDrivenBeanStatsImpl extends EJBStatsImpl implements MessageDrivenBeanStats {

  private static final long serialVersionUID = -6525156252200726638L;

  public MessageDrivenBeanStatsImpl() {
  }

  public MessageDrivenBeanStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
  }

  public CountStatistic getMessageCount() {
    return (CountStatistic) getStatistic("MessageCount");
  }

  @Override
  public RangeStatistic getTotalEJBBeanCount() {
    // Same key and type as the entity bean version, so one entry name serves both bean kinds.
    return (RangeStatistic) getStatistic("TotalEJBBeanCount");
  }

  @Override
  public RangeStatistic getActiveEJBBeanCount() {
    return (RangeStatistic) getStatistic("ActiveEJBBeanCount");
  }
}
