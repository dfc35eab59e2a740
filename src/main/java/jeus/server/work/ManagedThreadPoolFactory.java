package jeus.server.work;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.server.JeusEnvironment;
import jeus.util.StuckThreadHandlingActionType;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusThreadPoolProperties;

/**
 * Makes and ends the thread pools of the server process: the system pool that most components
 * share, pools of reserved threads, and pools of their own for components that configure one.
 */
public class ManagedThreadPoolFactory {
	/** The name of the system pool; the server's thread pool management makes it under this name. */
	public static final String SYSTEM_POOL_NAME = "threadpool.System";

	/**
	 * The service that registers the pools' MBeans in a server of a domain. It is reached by
	 * name, so that the pools do not depend on the domain configuration classes.
	 */
	private static final String MANAGEMENT_SERVICE = "jeus.server.service.ThreadPoolManagementService";

	/** Threads of a pool made with only a name, and the keep-alive time of idle threads (ms). */
	private static final int DEFAULT_MAX = 100;
	private static final long DEFAULT_KEEP_ALIVE = 60000L;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.threadpool");

	private static volatile ManagedThreadPool systemThreadPool;
	private static final Map<String, ManagedThreadPool> reservedThreadPools = new HashMap<String, ManagedThreadPool>();

	public static ManagedThreadPool createManagedThreadPool(String name) {
		return createManagedThreadPool(name, DEFAULT_MAX);
	}

	public static ManagedThreadPool createManagedThreadPool(String name, int max) {
		return createManagedThreadPool(name, 0, max, DEFAULT_KEEP_ALIVE, JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE, true);
	}

	public static ManagedThreadPool createManagedThreadPool(String name, int min, int max, long keepAliveTime,
			int queueSize, boolean isDaemon) {
		return createManagedThreadPool(name, min, max, keepAliveTime, queueSize, isDaemon, 0L,
				StuckThreadHandlingActionType.ACTION_NONE, 0L);
	}

	public static ManagedThreadPool createManagedThreadPool(String name, int min, int max, long keepAliveTime,
			int queueSize, boolean isDaemon, long maxStuckThreadTime, StuckThreadHandlingActionType stuckAction,
			long stuckThreadCheckPeriod) {
		StatisticManagedThreadPoolImpl pool = new StatisticManagedThreadPoolImpl(name, min, max, keepAliveTime,
				queueSize, isDaemon, maxStuckThreadTime, stuckAction, stuckThreadCheckPeriod);
		if (SYSTEM_POOL_NAME.equals(name)) {
			systemThreadPool = pool;
		}
		// the pool MBean hangs under the server's runtime MBean, which only a server context has
		if (JeusEnvironment.isServerContext()) {
			try {
				Method create = Class.forName(MANAGEMENT_SERVICE).getMethod("createThreadPoolMBean",
						new Class[] { StatisticManagedThreadPoolImpl.class, Map.class });
				create.invoke(null, new Object[] { pool, pool.getStatsMap() });
			} catch (Exception e) {
				logger.log(Level.FINE, "no MBean for the thread pool " + name, e);
			}
		}
		return pool;
	}

	/**
	 * The pool of a component that configures its threads: a shared one takes its reserved threads
	 * (or the system pool when it reserves none), else it gets a pool of its own.
	 */
	public static ManagedThreadPool createServiceThreadPool(String name, ThreadPoolingDescriptor desc) {
		if (desc.isShared()) {
			if (desc.getReservedThreadNum() > 0) {
				return getReservedThreadPool(name, desc.getReservedThreadNum());
			}
			return getSystemThreadPool();
		}
		return createManagedThreadPool(name, desc.getMinSize(), desc.getMaxSize(), desc.getKeepAliveTime(),
				desc.getQueueSize(), true, desc.getMaxStuckThreadTime(), desc.getStuckActionType(),
				desc.getStuckThreadCheckPeriod());
	}

	/**
	 * The pool of num threads reserved for the component name; the same name gives the same pool.
	 */
	public static synchronized ManagedThreadPool getReservedThreadPool(String name, int num) {
		ManagedThreadPool pool = reservedThreadPools.get(name);
		if (pool == null || pool.isShutdown()) {
			pool = createManagedThreadPool("threadpool." + name, num, num, DEFAULT_KEEP_ALIVE, 0, true);
			reservedThreadPools.put(name, pool);
		}
		return pool;
	}

	/**
	 * The system pool that the server's configuration made, else one made here on first use.
	 */
	public static synchronized ManagedThreadPool getSystemThreadPool() {
		if (systemThreadPool == null) {
			createManagedThreadPool(SYSTEM_POOL_NAME, 0, DEFAULT_MAX, DEFAULT_KEEP_ALIVE,
					JeusThreadPoolProperties.THREAD_POOL_QUEUE_SIZE, true);
		}
		return systemThreadPool;
	}

	/**
	 * Ends pool: no new tasks, waiting at most timeout ms for the running ones before they are
	 * interrupted. The system pool is not ended.
	 */
	public static void destroyJeusThreadPool(ManagedThreadPool pool, long timeout) {
		if (pool == null || pool == systemThreadPool) {
			return;
		}
		pool.shutdown();
		try {
			if (timeout <= 0 || !pool.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
				pool.shutdownNow();
			}
		} catch (InterruptedException e) {
			pool.shutdownNow();
		}
		synchronized (ManagedThreadPoolFactory.class) {
			reservedThreadPools.values().remove(pool);
		}
	}
}
