package jeus.jms.server.mbean.stats;

/**
 * Statistics of a producer: the endpoint statistics and the destination it sends to.
 */
public class JMSProducerStatsImpl
                extends JMSEndpointStatsImpl
                implements JMSProducerStats {

    private final String destination;

    public JMSProducerStatsImpl(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }
}
