/*
 * Reads, once at class initialization, the JMXMP pool's minimum and maximum thread counts and its
 * keep-alive, which default to 1, 20 and 60000.
 */
package jeus.util.properties;

import jeus.util.JeusProperties;

/** The thread pool of the JMXMP connections. */
public class JeusJMXProperties extends JeusProperties {
	public static final int JMXMP_THREAD_MIN = getIntSystemProperty("jeus.jmxmp.thread.min", 1);
	public static final int JMXMP_THREAD_MAX = getIntSystemProperty("jeus.jmxmp.thread.max", 20);
	public static final long JMXMP_THREAD_KEEPALIVE = getLongSystemProperty("jeus.jmxmp.thread.keepalive", 60000L);
}
