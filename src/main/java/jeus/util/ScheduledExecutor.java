/*
 * Shares one ScheduledThreadPoolExecutor through the static instance. Each schedule method wraps
 * the task with guard before handing it over, then passes the returned future to bind so that a
 * ScheduleTask can cancel its own scheduling. The overloads without a TimeUnit delegate with
 * milliseconds.
 */
package jeus.util;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's one scheduler for periodic and delayed system work (monitors, resizers, timers).
 * Its daemon threads are named "jeus.util.ScheduledExecutor-n"; jeus.scheduledexecutor.threads
 * sets how many (4 by default). A task that throws is logged and stays scheduled. Delays without a
 * TimeUnit are in milliseconds.
 */
public class ScheduledExecutor {
	private static final Logger logger = Logger.getLogger("jeus.util");

	private static final ScheduledExecutor instance = new ScheduledExecutor(
			JeusBootstrapPropertyValues.getIntSystemProperty("jeus.scheduledexecutor.threads", 4));

	private final ScheduledThreadPoolExecutor executor;

	ScheduledExecutor(int threads) {
		// Math.max keeps at least one thread when the property is zero or negative, since
		// ScheduledThreadPoolExecutor rejects a negative core size.
		executor = new ScheduledThreadPoolExecutor(Math.max(1, threads), new ThreadFactory() {
			private final AtomicInteger number = new AtomicInteger();

			public Thread newThread(Runnable r) {
				// The counter starts at 0, so the first thread's name ends in -0; daemon threads
				// do not keep the JVM from exiting.
				Thread t = new Thread(r, "jeus.util.ScheduledExecutor-" + number.getAndIncrement());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static ScheduledExecutor getInstance() {
		return instance;
	}

	public ScheduledFuture schedule(Runnable task, long delay, TimeUnit unit) {
		// bind runs only after the task is queued; a ScheduleTask cancelled before that point has
		// its future cancelled inside setFuture.
		return bind(task, executor.schedule(guard(task), delay, unit));
	}

	public ScheduledFuture schedule(Runnable task, long delay) {
		return schedule(task, delay, TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
		return bind(task, executor.scheduleAtFixedRate(guard(task), initialDelay, period, unit));
	}

	public ScheduledFuture scheduleAtFixedRate(Runnable task, long initialDelay, long period) {
		return scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
		return bind(task, executor.scheduleWithFixedDelay(guard(task), initialDelay, delay, unit));
	}

	public ScheduledFuture scheduleWithFixedDelay(Runnable task, long initialDelay, long delay) {
		return scheduleWithFixedDelay(task, initialDelay, delay, TimeUnit.MILLISECONDS);
	}

	/** Removes cancelled tasks from the queue. */
	public void purge() {
		executor.purge();
	}

	private static ScheduledFuture bind(Runnable task, ScheduledFuture future) {
		if (task instanceof ScheduleTask)
			((ScheduleTask) task).setFuture(future);
		return future;
	}

	private static Runnable guard(final Runnable task) {
		return new Runnable() {
			public void run() {
				// Checked on every run, so a ScheduleTask cancelled before its future was bound,
				// or between periodic runs, does nothing.
				if (task instanceof ScheduleTask && ((ScheduleTask) task).isCancelled())
					return;
				try {
					task.run();
				} catch (Throwable t) {
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, "scheduled task " + task + " failed", t);
				}
			}
		};
	}
}
