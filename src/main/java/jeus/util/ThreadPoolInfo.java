package jeus.util;

import java.io.Serializable;
import java.util.List;

/**
 * The state of one thread pool of a server: its bounds, its threads and queue, and with the
 * detailed view the threads that run a task.
 */
public class ThreadPoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final int minimumSize;
	private final int maximumSize;
	private final int poolSize;
	private final int activeCount;
	private final int queueSize;
	private final List<ThreadInfo> threads;

	public ThreadPoolInfo(String name, int minimumSize, int maximumSize, int poolSize, int activeCount, int queueSize,
			List<ThreadInfo> threads) {
		this.name = name;
		this.minimumSize = minimumSize;
		this.maximumSize = maximumSize;
		this.poolSize = poolSize;
		this.activeCount = activeCount;
		this.queueSize = queueSize;
		this.threads = threads;
	}

	public String getName() {
		return name;
	}

	public int getMinimumSize() {
		return minimumSize;
	}

	public int getMaximumSize() {
		return maximumSize;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public int getActiveCount() {
		return activeCount;
	}

	public int getQueueSize() {
		return queueSize;
	}

	/** The running threads; null unless the detailed view was asked for. */
	public List<ThreadInfo> getThreads() {
		return threads;
	}

	public String toString() {
		return name + "[min=" + minimumSize + ", max=" + maximumSize + ", pool=" + poolSize + ", active="
				+ activeCount + ", queue=" + queueSize + "]";
	}
}
