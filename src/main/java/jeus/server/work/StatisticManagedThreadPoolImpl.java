/*
 * Runs plain tasks and Works on a named pool and records how long each task waited in the queue
 * and how long it ran. wrapCommandBeforeExecution wraps each command in a TimedRunnable that
 * stamps its queueing time, and beforeExecute and afterExecute turn those stamps into the two time
 * statistics. schedule wraps a Work in a WorkItemImpl, which reports each step to the listener and
 * releases waiters on getResult. When stuck-thread handling is configured, a timer task checks the
 * threads periodically. shutdown and shutdownNow stop that task and drop the pool's MBean before
 * the executor stops.
 */
package jeus.server.work;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.util.StatisticThreadPoolThreadFactory;
import jeus.util.StuckThreadHandlingActionType;
import jeus.util.ThreadInfo;
import jeus.util.ThreadPoolExecutor;
import jeus.util.TimerService;

/**
 * The ManagedThreadPool of the server: a ThreadPoolExecutor that runs Works with their
 * listeners, keeps the queue waiting and execution times of its tasks, and checks its threads
 * for ones stuck in one task longer than allowed.
 */
public class StatisticManagedThreadPoolImpl extends ThreadPoolExecutor implements ManagedThreadPool {
	public static final String QUEUE_WAITING_TIME = "QueueWaitingTime";
	public static final String THREAD_EXECUTION_TIME = "ThreadExecutionTime";

	private final String name;
	private final TimeStatisticHolder waitingTime = new TimeStatisticHolder(QUEUE_WAITING_TIME, "millisecond", "queue waiting time");
	private final TimeStatisticHolder runningTime = new TimeStatisticHolder(THREAD_EXECUTION_TIME, "millisecond", "thread execution time");
	/**
	 * Filled with both holders in the constructor; ManagedThreadPoolFactory passes this map with
	 * the pool when it creates the pool's MBean.
	 */
	private final Map<String, TimeStatisticHolder> statsMap = new HashMap<String, TimeStatisticHolder>();
	/**
	 * Volatile because it is set from the management side and cleared by whichever shutdown call
	 * runs first.
	 */
	private volatile J2EEManagedObject threadPoolMBean;
	/**
	 * Not final: cancelChecker sets it to null under the pool's lock, so a second shutdown does
	 * not cancel the task again.
	 */
	private TimerTask stuckThreadChecker;

	/**
	 * keepAliveTime and the stuck thread times are in milliseconds; a queueSize of 0 or less gives
	 * an unbounded queue, a maxStuckThreadTime of 0 or less no check of stuck threads.
	 */
	public StatisticManagedThreadPoolImpl(String name, int min, int max, long keepAliveTime, int queueSize,
			boolean isDaemon, long maxStuckThreadTime, StuckThreadHandlingActionType stuckAction,
			long stuckThreadCheckPeriod) {
		super(min, max, keepAliveTime, TimeUnit.MILLISECONDS, createQueue(queueSize),
				new StatisticThreadPoolThreadFactory(name, isDaemon));
		this.name = name;
		statsMap.put(QUEUE_WAITING_TIME, waitingTime);
		statsMap.put(THREAD_EXECUTION_TIME, runningTime);
		// All four settings must enable the check. For example, a limit of 600000 ms with a period
		// of 60000 ms checks once a minute, starting one minute after the pool is made, for
		// threads busy longer than ten minutes.
		if (maxStuckThreadTime > 0 && stuckAction != null && stuckAction != StuckThreadHandlingActionType.ACTION_NONE
				&& stuckThreadCheckPeriod > 0) {
			stuckThreadChecker = new StuckThreadChecker(maxStuckThreadTime, stuckAction);
			TimerService.getTimer().schedule(stuckThreadChecker, stuckThreadCheckPeriod, stuckThreadCheckPeriod);
		}
	}

	private static BlockingQueue<Runnable> createQueue(int queueSize) {
		// A size of 50 gives a bounded queue of 50 slots; a size of 0 or a negative size gives an
		// unbounded queue.
		return queueSize > 0 ? new ArrayBlockingQueue<Runnable>(queueSize) : new LinkedBlockingQueue<Runnable>();
	}

	public String getName() {
		return name;
	}

	public Map<String, TimeStatisticHolder> getStatsMap() {
		return statsMap;
	}

	public void setThreadPoolMBean(J2EEManagedObject threadPoolMBean) {
		this.threadPoolMBean = threadPoolMBean;
	}

	public WorkItem schedule(Work work) {
		return schedule(work, null);
	}

	public WorkItem schedule(Work work, WorkListener listener) {
		WorkItemImpl item = new WorkItemImpl(work, listener);
		// Accepted is fired before execute, so the listener of a refused work sees accepted and
		// then rejected.
		item.fire(WorkEvent.WORK_ACCEPTED, null);
		try {
			execute(item);
		} catch (RuntimeException e) {
			// Marks the item done with the failure, so getResult does not wait forever; the caller
			// still gets the original exception.
			item.rejected(e);
			throw e;
		}
		return item;
	}

	protected Runnable wrapCommandBeforeExecution(Runnable command) {
		return new TimedRunnable(command);
	}

	protected void beforeExecute(Thread t, Runnable r) {
		if (r instanceof TimedRunnable) {
			TimedRunnable timed = (TimedRunnable) r;
			// For example, a task queued at 1000 and started at 1250 adds 250 ms of waiting time.
			timed.startTime = System.currentTimeMillis();
			waitingTime.addData(timed.startTime - timed.queuedTime);
		}
	}

	protected void afterExecute(Runnable r, Throwable t) {
		if (r instanceof TimedRunnable) {
			runningTime.addData(System.currentTimeMillis() - ((TimedRunnable) r).startTime);
		}
	}

	public void shutdown() {
		cancelChecker();
		// The checker and the MBean go first, so a stopping pool is neither checked for stuck
		// threads nor shown as live.
		destroyThreadPoolMBean();
		super.shutdown();
	}

	public List<Runnable> shutdownNow() {
		cancelChecker();
		destroyThreadPoolMBean();
		return super.shutdownNow();
	}

	private synchronized void destroyThreadPoolMBean() {
		if (threadPoolMBean != null) {
			try {
				threadPoolMBean.destroyMBean();
			} catch (Throwable t) {
			}
			threadPoolMBean = null;
		}
	}

	private synchronized void cancelChecker() {
		if (stuckThreadChecker != null) {
			stuckThreadChecker.cancel();
			stuckThreadChecker = null;
		}
	}

	public String toString() {
		return "ManagedThreadPool[" + name + ", core=" + getCorePoolSize() + ", max=" + getMaximumPoolSize()
				+ ", size=" + getPoolSize() + ", active=" + getActiveCount() + "]";
	}

	/** A task with the time it was handed to the pool. */
	private static class TimedRunnable implements Runnable {
		final Runnable task;
		final long queuedTime = System.currentTimeMillis();
		long startTime;

		TimedRunnable(Runnable task) {
			this.task = task;
		}

		public void run() {
			task.run();
		}
	}

	/** Interrupts, or takes out of the pool, threads that run one task longer than allowed. */
	private class StuckThreadChecker extends TimerTask {
		private final long maxStuckThreadTime;
		private final StuckThreadHandlingActionType action;

		StuckThreadChecker(long maxStuckThreadTime, StuckThreadHandlingActionType action) {
			this.maxStuckThreadTime = maxStuckThreadTime;
			this.action = action;
		}

		public void run() {
			for (ThreadInfo info : getThreadInfoList(false)) {
				// Only ACTION_IGNORE_AND_REPLACE asks for the thread to be replaced; any other
				// enabled action only interrupts it.
				if (info.getElapsedTime() > maxStuckThreadTime) {
					interruptWorker(info.getThreadId(), action == StuckThreadHandlingActionType.ACTION_IGNORE_AND_REPLACE);
				}
			}
		}
	}

	/** A scheduled work: runs it, tells its listener each step, and keeps its outcome. */
	private class WorkItemImpl implements WorkItem, Runnable {
		private final Work work;
		private final WorkListener listener;
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile WorkException exception;
		private volatile boolean started;
		private volatile boolean cancelled;

		WorkItemImpl(Work work, WorkListener listener) {
			this.work = work;
			this.listener = listener;
		}

		public Work getWork() {
			return work;
		}

		void fire(int type, WorkException ex) {
			if (listener == null)
				return;
			WorkEvent event = new WorkEvent(StatisticManagedThreadPoolImpl.this, type, work, ex);
			switch (type) {
			case WorkEvent.WORK_ACCEPTED:
				listener.workAccepted(event);
				break;
			case WorkEvent.WORK_REJECTED:
				listener.workRejected(event);
				break;
			case WorkEvent.WORK_STARTED:
				listener.workStarted(event);
				break;
			default:
				listener.workCompleted(event);
			}
		}

		void rejected(Throwable cause) {
			exception = new WorkException("work " + work.getName() + " is rejected by " + name, cause);
			done.countDown();
			fire(WorkEvent.WORK_REJECTED, exception);
		}

		public void run() {
			// Shares this lock with cancel: either cancel marks the item cancelled first and run
			// returns here, or run marks it started first and cancel can only call release.
			synchronized (this) {
				if (cancelled) {
					return;
				}
				started = true;
			}
			try {
				fire(WorkEvent.WORK_STARTED, null);
				work.run();
			} catch (WrappedWorkException e) {
				// The checked exception carried out of run becomes the failure itself, not its
				// wrapper.
				exception = new WorkException(e.getCause());
			} catch (Throwable t) {
				exception = new WorkException(t);
			} finally {
				// The latch is opened before the completed event, so a listener that calls
				// getResult does not block.
				done.countDown();
				fire(WorkEvent.WORK_COMPLETED, exception);
			}
		}

		public Object getResult() throws WorkException {
			try {
				done.await();
			} catch (InterruptedException e) {
				throw new WorkException(e);
			}
			if (exception != null)
				throw exception;
			// A work that succeeds has no value, so the result is always null.
			return null;
		}

		public boolean cancel() {
			synchronized (this) {
				if (!started) {
					cancelled = true;
					// A cancelled item counts as done, and getResult throws this exception.
					exception = new WorkException("work " + work.getName() + " is cancelled");
					done.countDown();
					return true;
				}
			}
			// A work that has started but not ended is asked to stop, and false is still returned.
			if (!isDone()) {
				work.release();
			}
			return false;
		}

		public boolean isDone() {
			return done.getCount() == 0;
		}
	}
}
