package jeus.util;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A pool that grows before it queues: a task goes to a waiting thread if there is one, else to a
 * new thread while the pool is below its maximum, and only then into the (unbounded) queue. Its
 * threads are named after the pool ("name-0", "name-1"...) and keep the begin time of their task;
 * threads above the core size end after keepAliveTime milliseconds without work.
 */
public class RefinedThreadPoolExecutor extends ThreadPoolExecutor {
	protected final String poolName;

	/**
	 * A task that wants to know when it enters the pool (to measure its wait), see beforeQueueing.
	 */
	public interface QueueingRunnable extends Runnable {
		void beforeQueue(BlockingQueue queue);

		/** The task that was handed to the pool. */
		Runnable getRunnable();
	}

	/**
	 * @param threadNamePrefix the pool name and thread name prefix
	 * @param corePoolSize     threads kept even when idle
	 * @param maximumPoolSize  the bound of the pool
	 * @param keepAliveTime    milliseconds an idle thread above the core size waits before it ends
	 * @param isDaemon         whether the threads are daemon threads
	 */
	public RefinedThreadPoolExecutor(String threadNamePrefix, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, boolean isDaemon) {
		super(corePoolSize, Math.max(1, maximumPoolSize), keepAliveTime, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), null, null);
		this.poolName = checkThreadPoolName(threadNamePrefix);
		StatisticThreadFactory factory = new StatisticThreadFactory(poolName + "-");
		factory.setDaemon(isDaemon);
		setThreadFactory(factory);
	}

	/** Lets a subclass make the pool name unique; this one keeps it. */
	protected String checkThreadPoolName(String threadNamePrefix) {
		return threadNamePrefix;
	}

	/** Lets a subclass wrap each task when it is handed to the pool. */
	protected Runnable beforeQueueing(Runnable command) {
		return command;
	}

	/** The tasks that never started, as they were handed to the pool. */
	public List<Runnable> shutdownNow() {
		List<Runnable> tasks = super.shutdownNow();
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i) instanceof QueueingRunnable)
				tasks.set(i, ((QueueingRunnable) tasks.get(i)).getRunnable());
		}
		return tasks;
	}

	public String getPoolName() {
		return poolName;
	}

	public void execute(Runnable command) {
		if (command == null)
			throw new NullPointerException();
		command = beforeQueueing(command);
		if (command instanceof QueueingRunnable)
			((QueueingRunnable) command).beforeQueue(getQueue());
		boolean idleThreadWaits;
		synchronized (mainLock) {
			idleThreadWaits = getIdleCount() > getQueue().size();
		}
		if (!idleThreadWaits && addWorker(command, getMaximumPoolSize()))
			return;
		enqueue(command);
	}
}
