package jeus.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of a StatisticThreadPoolExecutor. Each thread keeps when it began to wait for
 * a task and when it began its current one.
 */
public class StatisticThreadPoolThreadFactory implements ThreadFactory {
	private final String threadNamePrefix;
	private final boolean isDaemon;
	private final AtomicInteger threadNumber = new AtomicInteger(0);

	public StatisticThreadPoolThreadFactory(String threadNamePrefix, boolean isDaemon) {
		this.threadNamePrefix = threadNamePrefix;
		this.isDaemon = isDaemon;
	}

	public Thread newThread(Runnable r) {
		Thread t = new StatisticThread(r, threadNamePrefix + "-" + threadNumber.getAndIncrement());
		t.setDaemon(isDaemon);
		return t;
	}

	public static class StatisticThread extends Thread {
		private volatile long waitingBeginTime = -1L;
		private volatile long runningBeginTime = -1L;

		public StatisticThread(Runnable target, String name) {
			super(target, name);
		}

		public void resetTime() {
			waitingBeginTime = -1L;
			runningBeginTime = -1L;
		}

		public void beforeGettingTask(long currentTime) {
			waitingBeginTime = currentTime;
		}

		public void beforeRunningTask(long currentTime) {
			runningBeginTime = currentTime;
		}

		public long getWaitingBeginTime() {
			return waitingBeginTime;
		}

		/** When the current task began, or -1 while the thread waits. */
		public long getRunningBeginTime() {
			return runningBeginTime;
		}
	}
}
