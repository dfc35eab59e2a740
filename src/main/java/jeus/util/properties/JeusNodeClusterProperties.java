/*
 * Holds cluster timing and retry settings, each read from a system property at class
 * initialization. The beacon timeouts and pool size, manager retry count and URL come through
 * JeusBootstrapPropertyValues. The node clustering values use the inherited helpers. The node
 * connection timeout's default depends on the product category.
 */
package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;

public class JeusNodeClusterProperties extends JeusProperties {
	/**
	 * The beacon check, connect, read and reply-read timeouts default to 15000, 30000, 15000 and
	 * 10000. The pool size defaults to 5.
	 */
	public static final int CLUSTER_CHECK_TIMEOUT =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconCheckTO", 15000);

	public static final int CLUSTER_CONNECT_TIMEOUT =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconConnectTO", 30000);

	public static final int CLUSTER_READ_TIMEOUT =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconReadTO", 15000);

	public static final int CLUSTER_REPLY_READ_TIMEOUT =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconReplyReadTO", 10000);

	public static final int CLUSTER_POOL_SIZE =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.server.beaconPoolSize", 5);

	/**
	 * **************************************************
	 * Node CLUSTERING
	 * ***************************************************
	 */
	public static final int TERMINAL_CLUSTERING_RETRY_COUNT = getIntSystemProperty("jeus.cluster.retry", 1);
	/**
	 * The default is chosen by JeusPropertyValues.JEUS_CATEGORY. For example, a category of 0
	 * gives 60, and any other value gives 300, unless jeus.cluster.connection.timeout is set.
	 */
	public static final int TERMINAL_CLUSTERING_CONNECTION_TIMEOUT = getIntSystemProperty("jeus.cluster.connection.timeout", (JeusPropertyValues.JEUS_CATEGORY == 0 ? 60 : 300));

	/**
	 * **************************************************
	 * Manager CLUSTERING
	 * ***************************************************
	 */
	public static final int MANAGER_CLUSTERING_RETRY_COUNT =
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.jndi.cluster.checkcount", 2);
	/**
	 * Read without a default, unlike the retry count above, which defaults to 2.
	 */
	public static final String MANAGER_CLUSTERING_URL =
			JeusBootstrapPropertyValues.getSystemProperty("jeus.jndi.cluster.url");
}
