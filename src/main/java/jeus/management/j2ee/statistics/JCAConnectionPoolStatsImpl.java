/*
 * Pool-level JCA connection statistics. They add pool counters and sizes to the per-connection
 * wait and use times, reading each from the named-statistic map with a cast. Four of the extended
 * counters (shrink, invalidation, match success, acquire fail) never read the map; they build a
 * new CountStatisticImpl on each call. Two text renderings are provided: toString chains every
 * getter's own toString with no separator, while toSimpleString lays the same values out as
 * labelled lines.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JCAConnectionPoolStats;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.connector.stats.JCAConnectionPoolExtendedStats;

public class JCAConnectionPoolStatsImpl extends JCAConnectionStatsImpl implements
        JCAConnectionPoolStats,
        JCAConnectionPoolExtendedStats {

  private static final long serialVersionUID = -6711082324022829749L;

  /**
   * The name becomes the connection factory name kept by JCAConnectionStatsImpl. With no map
   * passed, StatsImpl is built by its no-argument constructor.
   */
  public JCAConnectionPoolStatsImpl(String name) {
    super(name);
  }

  public JCAConnectionPoolStatsImpl(String name,
                                    Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(name, statMap);
  }

  public CountStatistic getCreateCount() {
    return (CountStatistic) getStatistic("CreateCount");
  }

  public CountStatistic getCloseCount() {
    return (CountStatistic) getStatistic("CloseCount");
  }

  /**
   * Pool size and free size are bounded ranges, so they carry upper and lower bounds as well as
   * current value and water marks.
   */
  public BoundedRangeStatistic getPoolSize() {
    return (BoundedRangeStatistic) getStatistic("PoolSize");
  }

  public BoundedRangeStatistic getFreePoolSize() {
    return (BoundedRangeStatistic) getStatistic("FreePoolSize");
  }

  public RangeStatistic getWaitingThreadCount() {
    return (RangeStatistic) getStatistic("WaitingThreadCount");
  }

  /**
   * Built fresh on each call instead of read from the map, so two calls never return the same
   * object and map contents do not reach it. The same holds for the invalidation, match success
   * and acquire fail counts below.
   */
  @Override
  public CountStatistic getShrinkCount() {
    return new CountStatisticImpl("", "", "");
  }

  @Override
  public CountStatistic getInvalidationCount() {
    return new CountStatisticImpl("", "", "");
  }

  @Override
  public CountStatistic getMatchFailCount() {
    return (CountStatistic) getStatistic("MatchFailCount");
  }

  @Override
  public CountStatistic getMatchSuccessCount() {
    return new CountStatisticImpl("", "", "");
  }

  @Override
  public CountStatistic getAcquireFailCount() {
    return new CountStatisticImpl("", "", "");
  }

  @Override
  public RangeStatistic getDisposableConnections() {
    // Read under the key "DisposableConnectionCount", which differs from the method name, so the
    // producer has to store the entry under that key.
    return (RangeStatistic) getStatistic("DisposableConnectionCount");
  }

  /**
   * Appends eleven statistics in a fixed order, each via its own toString, with no delimiter
   * between them. If a getter yields null, the toString call throws NullPointerException; a map
   * entry of the wrong type throws ClassCastException. Either way the entry is not skipped.
   */
  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(getUseTime().toString());
    buffer.append(getWaitTime().toString());
    buffer.append(getCreateCount().toString());
    buffer.append(getCloseCount().toString());
    buffer.append(getPoolSize().toString());
    buffer.append(getFreePoolSize().toString());
    buffer.append(getWaitingThreadCount().toString());
    buffer.append(getMatchFailCount().toString());
    buffer.append(getMatchSuccessCount().toString());
    buffer.append(getAcquireFailCount().toString());
    buffer.append(getDisposableConnections().toString());
    return buffer.toString();
  }

  /**
   * Builds one labelled line per statistic, except two pairs that share a line joined by "  - ".
   * Times print as m min, M max, T total, C count, and ranges as C current, L low, H high water
   * mark. Example: a use time with min 2, max 9, total 30 over 5 uses gives "use time  :
   * [m2:M9:T30:C5]" followed by a newline.
   */
  public String toSimpleString() {
    StringBuilder buffer = new StringBuilder();
    TimeStatistic useTime = getUseTime();
    buffer.append("use time  : [m").append(useTime.getMinTime()).append(":M")
          .append(useTime.getMaxTime()).append(":T").append(useTime.getTotalTime()).append(":C")
          .append(useTime.getCount()).append("]").append('\n');
    TimeStatistic waitTime = getWaitTime();
    buffer.append("wait time : [m").append(waitTime.getMinTime()).append(":M")
          .append(waitTime.getMaxTime()).append(":T").append(waitTime.getTotalTime()).append(":C")
          .append(waitTime.getCount()).append("]").append('\n');
    // Create and close counts share one line: 4 created and 1 closed reads "creation  : [C4]  -
    // destory   : [C1]" plus a newline.
    CountStatistic createCount = getCreateCount();
    buffer.append("creation  : [C").append(createCount.getCount()).append("]  - ");
    CountStatistic closeCount = getCloseCount();
    buffer.append("destory   : [C").append(closeCount.getCount()).append("]").append('\n');
    // Only current, low and high are printed for the bounded pool sizes; their upper and lower
    // bounds are left out.
    BoundedRangeStatistic poolSize = getPoolSize();
    buffer.append("pool size : [C").append(poolSize.getCurrent()).append(":L")
          .append(poolSize.getLowWaterMark()).append(":H").append(poolSize.getHighWaterMark())
          .append("]").append('\n');
    BoundedRangeStatistic freePoolSize = getFreePoolSize();
    buffer.append("free size : [C").append(freePoolSize.getCurrent()).append(":L")
          .append(freePoolSize.getLowWaterMark()).append(":H").append(freePoolSize.getHighWaterMark())
          .append("]").append('\n');
    RangeStatistic waitingThreadCount = getWaitingThreadCount();
    buffer.append("waiting   : [C").append(waitingThreadCount.getCurrent()).append(":L")
          .append(waitingThreadCount.getLowWaterMark()).append(":H")
          .append(waitingThreadCount.getHighWaterMark()).append("]").append('\n');
    // Match success comes from the freshly built CountStatisticImpl, not the map, so the printed
    // count is that new object's.
    CountStatistic matchSuccessCount = getMatchSuccessCount();
    buffer.append("match success: [C").append(matchSuccessCount.getCount()).append("]  - ");
    CountStatistic matchFailCount = getMatchFailCount();
    buffer.append("match fail   : [C").append(matchFailCount.getCount()).append("]").append('\n');
    CountStatistic acquireFailCount = getAcquireFailCount();
    buffer.append("acquire fail : [C").append(acquireFailCount.getCount()).append("]").append('\n');
    RangeStatistic disposableConnections = getDisposableConnections();
    buffer.append("disposable   : [C").append(disposableConnections.getCurrent()).append(":L")
          .append(disposableConnections.getLowWaterMark()).append(":H")
          .append(disposableConnections.getHighWaterMark()).append("]").append('\n');
    return buffer.toString();
  }
}
