package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusClientProperties extends JeusProperties {
	/** The directory of the client container's log; the working directory when unset. */
	public static final String LOG_ROOT = getSystemProperty("jeus.client.logdir");

	/** Milliseconds a client waits for the server to answer a transaction decision. */
	public static final long TX_WAIT_TIMEOUT = getLongSystemProperty("jeus.client.tx.waitTimeout", 60000L);
}
