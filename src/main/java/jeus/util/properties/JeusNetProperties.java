package jeus.util.properties;

import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusPort;

/**
 * Settings of the network layer (jeus.io): selectors, buffers, timeouts and the I/O threads.
 */
public class JeusNetProperties extends JeusBootstrapPropertyValues {
	public static final int JEUS_BASE_PORT = JeusPort.JeusBase;

	/** "nio" or "blocking". */
	public static final String SELECTOR_TYPE = getChoiceSystemProperty("jeus.io.selector", "nio", "blocking");
	/** With blocking selectors: "socket" or "channel". */
	public static final String BLOCKING_TYPE = getChoiceSystemProperty("jeus.io.blocking.type", "socket", "channel");
	public static final int NUM_SELECTOR = getIntSystemProperty("jeus.io.selector.count", 1);
	public static final int READ_THREAD_MAX = getIntSystemProperty("jeus.io.readthread.max", 10);
	public static final int TCP_BUFFER_SIZE = getIntSystemProperty("jeus.io.buffer.size", 8192);
	public static final int DEFAULT_BACKLOG = getIntSystemProperty("jeus.io.backlog", 128);
	public static final boolean REUSE_ADDRESS = getBooleanSystemProperty("jeus.io.reuseaddress", true);

	/** Bytes queued for writing before the writer stops accepting more. */
	public static final int WRITE_LIMIT = getIntSystemProperty("jeus.io.write.limit", 1024 * 1024);
	/** Bytes left in the queue below which writing restarts. */
	public static final int WRITE_RESTART = getIntSystemProperty("jeus.io.write.restart", 512 * 1024);
	public static final int WRITE_REPEAT_COUNT = getIntSystemProperty("jeus.io.write.repeat", 3);

	/** Milliseconds. */
	public static final int CONNECT_TIMEOUT = getIntSystemProperty("jeus.io.connect.timeout", 30000);
	public static final long CHECK_TIMEOUT = getLongSystemProperty("jeus.io.check.timeout", 30000L);
	public static final long THREAD_KEEP_ALIVE_TIME = getLongSystemProperty("jeus.io.thread.keepalive", 60000L);

	public static final boolean DISABLE_ENDPOINT_LINGERING = getBooleanSystemProperty("jeus.io.endpoint.disableLingering", false);
}
