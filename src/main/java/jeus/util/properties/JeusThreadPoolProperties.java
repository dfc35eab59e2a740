package jeus.util.properties;

import jeus.util.JeusProperties;

public class JeusThreadPoolProperties extends JeusProperties {
	/** The capacity of a managed thread pool's task queue. */
	public static final int THREAD_POOL_QUEUE_SIZE = getIntSystemProperty("jeus.threadpool.queueSize", 4096);
}
