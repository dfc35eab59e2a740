/*
 * Per-connection JCA statistics. They hold the connection factory name given at construction, a
 * managed connection factory name set later, and wait and use times read by name from the
 * statistic map and cast to TimeStatistic.
 */
package jeus.management.j2ee.statistics;

import java.util.Hashtable;

import javax.management.j2ee.statistics.JCAConnectionStats;
import javax.management.j2ee.statistics.TimeStatistic;

public class JCAConnectionStatsImpl extends StatsImpl implements JCAConnectionStats {

  private static final long serialVersionUID = -4443582241188839669L;

  private String jcaConnectionFactory;

  /**
   * Stays null until setManagedConnectionFactoryName is called; neither constructor sets it.
   */
  private String jcaManagedConnectionFactory;

  public JCAConnectionStatsImpl(String jcaConnectionFactory) {
    this.jcaConnectionFactory = jcaConnectionFactory;
  }

  public JCAConnectionStatsImpl(String jcaConnectionFactory,
                                Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
    super(statMap);
    this.jcaConnectionFactory = jcaConnectionFactory;
  }

  public String getConnectionFactory() {
    return jcaConnectionFactory;
  }

  public String getManagedConnectionFactory() {
    return jcaManagedConnectionFactory;
  }

  /**
   * Named differently from getManagedConnectionFactory, but both read and write this same field.
   */
  public void setManagedConnectionFactoryName(String name) {
    this.jcaManagedConnectionFactory = name;
  }

  public TimeStatistic getWaitTime() {
    return (TimeStatistic) getStatistic("WaitTime");
  }

  public TimeStatistic getUseTime() {
    return (TimeStatistic) getStatistic("UseTime");
  }
}
