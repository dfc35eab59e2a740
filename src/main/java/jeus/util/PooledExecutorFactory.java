package jeus.util;

import java.util.concurrent.ExecutorService;

/**
 * Makes the thread pools of the server's subsystems. This factory makes plain pools
 * (RefinedThreadPoolExecutor behind a CommonExecutorAdaptor); a server process installs
 * JeusPooledExecutorFactory, whose pools also keep statistics and register a ThreadPool MBean.
 */
public class PooledExecutorFactory {
	/** Idle threads above the minimum end after this many milliseconds. */
	public static final long DEFAULT_KEEP_ALIVE_TIME = 60000L;

	private static PooledExecutorFactory factory = new PooledExecutorFactory();

	public static synchronized void setPooledExecutorFactory(PooledExecutorFactory newFactory) {
		if (newFactory != null)
			factory = newFactory;
	}

	public static synchronized PooledExecutorFactory getPooledExecutorFactory() {
		return factory;
	}

	public static CommonExecutor createPooledExecutor(String poolName) {
		return getPooledExecutorFactory().createPooledExecutorInternal(poolName);
	}

	public static CommonExecutor createPooledExecutor(String poolName, int maxSize) {
		return getPooledExecutorFactory().createPooledExecutorInternal(poolName, maxSize);
	}

	public static CommonExecutor createPooledExecutor(String poolName, int maxSize, int minSize) {
		return getPooledExecutorFactory().createPooledExecutorInternal(poolName, maxSize, minSize);
	}

	public static CommonExecutor createPooledExecutor(String poolName, int maxSize, int minSize, long keepAliveTime) {
		return getPooledExecutorFactory().createPooledExecutorInternal(poolName, maxSize, minSize, keepAliveTime);
	}

	/**
	 * A pool for code that wants an ExecutorService: corePoolSize threads are kept, and it grows to
	 * maximumPoolSize before it queues.
	 */
	public static ExecutorService createThreadPoolExecutor(String poolName, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, boolean isDaemon) {
		return new RefinedThreadPoolExecutor(poolName, corePoolSize, maximumPoolSize, keepAliveTime, isDaemon);
	}

	protected CommonExecutor createPooledExecutorInternal(String poolName) {
		return createPooledExecutorInternal(poolName, 10, 1);
	}

	protected CommonExecutor createPooledExecutorInternal(String poolName, int maxSize) {
		return createPooledExecutorInternal(poolName, maxSize, getDefaultInitSize(maxSize));
	}

	protected CommonExecutor createPooledExecutorInternal(String poolName, int maxSize, int minSize) {
		return createPooledExecutorInternal(poolName, maxSize, minSize, DEFAULT_KEEP_ALIVE_TIME);
	}

	protected CommonExecutor createPooledExecutorInternal(String poolName, int maxSize, int minSize, long keepAliveTime) {
		return new CommonExecutorAdaptor(new RefinedThreadPoolExecutor(poolName, Math.min(minSize, maxSize), maxSize,
				keepAliveTime, true));
	}

	/** The threads a pool of maxSize keeps without work: a tenth of it, at least one. */
	protected int getDefaultInitSize(int maxSize) {
		return maxSize <= 1 ? maxSize : Math.max(1, maxSize / 10);
	}
}
