package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.JMSConsumerStats;

/**
 * Statistics of a JMS message consumer: the endpoint counts and the destination it reads from.
 */
public class JMSConsumerStatsImpl extends JMSEndpointStatsImpl implements JMSConsumerStats {

  private static final long serialVersionUID = -1427467926745497217L;

  private String origin;

  public String getOrigin() {
    return origin;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }
}
