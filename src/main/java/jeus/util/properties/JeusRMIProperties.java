package jeus.util.properties;

import jeus.util.JeusProperties;

/**
 * The RMI transport: the thread pools that process requests and replies, and its timeouts in
 * milliseconds (0 waits without limit).
 */
public class JeusRMIProperties extends JeusProperties {
	public static final boolean ENABLE_SERVER_PROCESS_POOL = getBooleanSystemProperty("jeus.rmi.server.pool.enable", true);
	public static final int SERVER_PROCESS_POOL_SIZE = getIntSystemProperty("jeus.rmi.server.pool.size", 30);
	public static final int SERVER_READ_TO = getIntSystemProperty("jeus.rmi.server.readTimeout", 0);

	public static final boolean ENABLE_CLIENT_PROCESS_POOL = getBooleanSystemProperty("jeus.rmi.client.pool.enable", false);
	public static final int CLIENT_PROCESS_POOL_SIZE = getIntSystemProperty("jeus.rmi.client.pool.size", 10);
	public static final int CLIENT_HANDSHAKE_TO = getIntSystemProperty("jeus.rmi.client.handshakeTimeout", 30000);
	public static final int CLIENT_READ_TO = getIntSystemProperty("jeus.rmi.client.readTimeout", 0);
}
