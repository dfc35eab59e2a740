package jeus.jms.server.mbean.stats;

/**
 * Statistics of a consumer: the endpoint statistics and the destination it consumes from.
 */
public class JMSConsumerStatsImpl
                extends JMSEndpointStatsImpl
                implements JMSConsumerStats {

    private final String origin;

    public JMSConsumerStatsImpl(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }
}
