/*
 * Holds cluster and group-membership settings, each read once from a system property at class
 * initialization. The four beacon timeouts and the JNDI cluster URL go through
 * JeusBootstrapPropertyValues, while the retry count and the pool and ping settings use the
 * lookups inherited from JeusProperties.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusClusteringProperties extends JeusProperties {
    /**
     * Defaults are written as products, so 15 * 1000 gives 15000, 30 * 1000 gives 30000 and 20 *
     * 1000 gives 20000.
     */
    public static final int CLUSTER_CHECK_TIMEOUT =
            JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconCheckTO", 15 * 1000);
    public static final int CLUSTER_CONNECT_TIMEOUT =
            JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconConnectTO", 30 * 1000);
    public static final int CLUSTER_READ_TIMEOUT =
            JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconReadTO", 15 * 1000);
    public static final int CLUSTER_REPLY_READ_TIMEOUT =
            JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconReplyReadTO", 20 * 1000);
    public static final int TERMINAL_CLUSTERING_RETRY_COUNT =
            getIntSystemProperty("jeus.cluster.retry", 1);
    public static final String MANAGER_CLUSTERING_URL =
            JeusBootstrapPropertyValues.getSystemProperty("jeus.jndi.cluster.url");

    /**
     * The pool defaults are a minimum of 0, a maximum of 20 and a queue of 4096.
     */
    public static final int GMS_POOL_MIN = getIntSystemProperty("jeus.gms.pool.min", 0);
    public static final int GMS_POOL_MAX = getIntSystemProperty("jeus.gms.pool.max", 20);
    public static final int GMS_POOL_QUEUE = getIntSystemProperty("jeus.gms.pool.queue", 4096);
    public static final int GMS_READ_TIMEOUT = getIntSystemProperty("jeus.gms.ping.timeout", 30 * 1000);
}
