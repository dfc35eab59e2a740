package jeus.management.j2ee.statistics;

import javax.management.j2ee.statistics.JMSProducerStats;

/**
 * Statistics of a JMS message producer: the endpoint counts and the destination it writes to.
 */
public class JMSProducerStatsImpl extends JMSEndpointStatsImpl implements JMSProducerStats {

  private static final long serialVersionUID = 3160937226598815873L;

  private String destination;

  public String getDestination() {
    return destination;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }
}
