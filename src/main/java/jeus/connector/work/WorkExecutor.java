package jeus.connector.work;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.resource.spi.work.WorkRejectedException;

import jeus.management.j2ee.statistics.BoundedRangeStatisticImpl;
import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactoryUser;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

/**
 * WorkExecutor provides the pooling of Work submitted to the WorkManager.
 *
 */
public class WorkExecutor extends ThreadFactoryUser {
	private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");
	private int step;

	private WorkManager workManager;

	/**
	 * The maximum pool size; used if not otherwise specified. Default value is
	 * Int.Max.
	 */
	public static final int DEFAULT_MAXIMUMPOOLSIZE = Integer.MAX_VALUE;

	/**
	 * The minimum pool size; used if not otherwise specified. Default value is
	 * 1.
	 */
	public static final int DEFAULT_MINIMUMPOOLSIZE = 1;

	/**
	 * The timeout value; used if not otherwise specified. Default value is
	 * 60*1000 milliseconds
	 */
	public static final long DEFAULT_KEEPALIVETIME = 1000 * 60;

	/**
	 * The maximum number of active threads; default is essentially infinite
	 */
	protected int maximumPoolSize_ = DEFAULT_MAXIMUMPOOLSIZE;

	/**
	 * The minimum number of active threads.
	 */
	protected int minimumPoolSize_ = DEFAULT_MINIMUMPOOLSIZE;

	/** The number of milliseconds to wait when idle before exiting. */
	protected long keepAliveTime_ = DEFAULT_KEEPALIVETIME;

	/** True if shutdown has been called */
	protected boolean shutdown_ = false;

	/** The queue used for holding tasks */
	protected final Channel handOff_;

	/** All of the currrent threads. Maintained as a Map for safety's sake. */
	protected final Map threads_;

	/**
	 * The handler for blocked execution.
	 */
	protected BlockedExecutionHandler blockedExecutionHandler_;

	private BoundedRangeStatisticImpl freeThreads;
	private BoundedRangeStatisticImpl pooledThreads;
	private int num;

	public WorkExecutor(Channel handOff) {
		this(handOff, Integer.MAX_VALUE);
	}

	public WorkExecutor(Channel handOff, int maxThreads) {
		maximumPoolSize_ = maxThreads;
		handOff_ = handOff;
		// Sets the default blocked handler to run blocked work in the caller's thread.
		runWhenBlocked();
		threads_ = new HashMap();
	}

	/**
	 * Creates an executor bound to the given WorkManager and its statistics.
	 * 
	 * @param msgPool
	 */
	public WorkExecutor(WorkManager workManager, WorkQueue msgPool, int max,
			int step, BoundedRangeStatisticImpl freeThreads,
			BoundedRangeStatisticImpl pooledThreads) {
		// msgPool serves as the hand-off channel.
		this(msgPool, max);
		this.freeThreads = freeThreads;
		this.pooledThreads = pooledThreads;
		this.workManager = workManager;
		this.step = step;
		if (logger.isLoggable(JeusMessage_JCA1._1851_LEVEL))
			logger.logp(JeusMessage_JCA1._1851_LEVEL, "WorkExecutor", "<init>",
					JeusMessage_JCA1._1851);
	}

	/**
	 * Executes the work in a pooled thread, creating new threads if needed.
	 * 
	 * @param work
	 * @throws WorkRejectedException
	 */
	public void execute(WorkWrapper work, long waitTimeout)
			throws WorkRejectedException {
		// Counts callers that are inside execute, including those waiting on the offer.
		workManager.waitingThreadCount.increase();
		try {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.dev("--- work start for " + work.toString());

			if (logger.isLoggable(JeusMessage_JCA1._1852_LEVEL))
				logger.logp(JeusMessage_JCA1._1852_LEVEL, "WorkExecutor", "execute",
						JeusMessage_JCA1._1852,
						new Object[] { work, String.valueOf(waitTimeout) });
			// The following is a series of rules that WorkManager must use
			// during its thread scheduling:
			// WorkManager will create a new work thread to execute the work if
			// one of the following conditions is met:
			//
			// 1. The pool size is below the minimum pool size
			// 2. There is no free thread to execute the work
			// 3. The time-out has expired
			// 4. There is not enough time during the life cycle of the work to
			// process it
			//
			// . Please note that if there is a free thread, and the work's
			// wait-time is less than the work's time-out value, Work Manager
			// should not create a new thread.
			try {
				int size;
				synchronized (this) {
					if (shutdown_) {
						if (logger.isLoggable(JeusMessage_JCA1._1857_LEVEL))
							logger.logp(JeusMessage_JCA1._1857_LEVEL, "WorkExecutor",
									"execute", JeusMessage_JCA1._1857);
						throw new WorkRejectedException();
					}

					// The pooled-thread statistic is the pool size. addThread raises it and
					// workerDone lowers it.
					size = (int) pooledThreads.getCurrent();

					// condition 1
					if (size < minimumPoolSize_) {
						if (logger.isLoggable(JeusLevel.DEV))
							logger.dev("---- execute work " + work.toString()
									+ " from increased pool 1");

						// The work that triggered growth gets its own new thread from addThread,
						// so one fewer idle thread is pre-started. For example, step 5, maximum 10
						// and size 8 give min(5, 2) - 1 = 1, so two threads are added and the pool
						// reaches 10. A step of 0 gives -1, and createThreads then adds nothing.
						int increaseStep = Math.min(step, maximumPoolSize_
								- size) - 1;
						if (logger.isLoggable(JeusMessage_JCA1._1853_LEVEL))
							logger.logp(JeusMessage_JCA1._1853_LEVEL, "WorkExecutor",
									"execute", JeusMessage_JCA1._1853);
						addThread(work);
						createThreads(increaseStep);

						return; // success
					}
				}

					// condition 2, 3
					if (handOff_.offer(work, waitTimeout)) {
						if (logger.isLoggable(JeusLevel.DEV))
							logger.dev("---- executed work " + work.toString()
									+ " by pooled");

						if (logger.isLoggable(JeusMessage_JCA1._1854_LEVEL))
							logger.logp(JeusMessage_JCA1._1854_LEVEL, "WorkExecutor",
									"execute", JeusMessage_JCA1._1854);
						return; // success
					}

					if (logger.isLoggable(JeusMessage_JCA1._1855_LEVEL))
						logger.logp(JeusMessage_JCA1._1855_LEVEL, "WorkExecutor",
								"execute", JeusMessage_JCA1._1855);

				synchronized (this) {
					// condition 4
					size = (int) pooledThreads.getCurrent();
					if (size < maximumPoolSize_) {
						if (logger.isLoggable(JeusLevel.DEV))
							logger.dev("---- execute work " + work.toString()
									+ " from increased pool 2");

						// Same sizing as for condition 1; the triggering work takes one of the new
						// threads.
						int increaseStep = Math.min(step, maximumPoolSize_
								- size) - 1;

						// try to create new thread

						if (logger.isLoggable(JeusMessage_JCA1._1856_LEVEL))
							logger.logp(JeusMessage_JCA1._1856_LEVEL, "WorkExecutor",
									"execute", JeusMessage_JCA1._1856);
						addThread(work);
						createThreads(increaseStep);

						return; // success
					}

				}
			} catch (InterruptedException ie) {
				// An interrupt while offering falls through to the rejection below.
				ie.printStackTrace();
			}
		} finally {
			// Runs on every exit, including the early returns and the shutdown rejection, so the
			// waiting count always returns to its prior value.
			workManager.waitingThreadCount.decrease();
		}
		if (logger.isLoggable(JeusMessage_JCA1._1858_LEVEL))
			logger.logp(JeusMessage_JCA1._1858_LEVEL, "WorkExecutor", "execute",
					JeusMessage_JCA1._1858);
		// Reached only after the offer timed out with the pool already at its maximum, or after an
		// interrupt. A rejection for shutdown leaves through the throw above and is not counted
		// here.
		workManager.acquireFailCount.increase();
		throw new WorkRejectedException(
				"submited work is rejected for internal reasons.");
	}

	/**
	 * Shuts the pool down so that no new tasks will be accepted. Works still
	 * being performed are released and all threads that are not servicing
	 * Works are interrupted.
	 * 
	 * @return true if no Work was still being performed.
	 */
	public boolean shutdown() {
		if (logger.isLoggable(JeusMessage_JCA1._1859_LEVEL))
			logger.logp(JeusMessage_JCA1._1859_LEVEL, "WorkExecutor", "shutdown",
					JeusMessage_JCA1._1859);

		// Sets shutdown_ and zeroes both sizes, so every worker exits at its next getTask and
		// execute rejects new work.
		shutdownNow(); // just for setting fields

		boolean shutdowned = true;
		// Takes a copy of the entries, because workers remove themselves from threads_ in
		// workerDone while this loop runs.
		Map.Entry[] it;
		synchronized (this) {
			it = (Map.Entry[]) threads_.entrySet().toArray(
					new Map.Entry[0]);
		}
		Worker worker;

		for (int i = 0; i < it.length; i++) {
			Map.Entry entry = it[i];
			worker = (Worker) entry.getKey();
			WorkWrapper work = worker.task;
			// A non-null task means the worker is running a work at this moment.
			if (work != null) { // still performing.
				if (logger.isLoggable(JeusMessage_JCA1._1860_LEVEL))
					logger.logp(JeusMessage_JCA1._1860_LEVEL, "WorkExecutor",
							"shutdown", JeusMessage_JCA1._1860, work);
				shutdowned = false;
				// The running work is released, but its thread is not interrupted.
				work.release();
			} else { // is waiting on this pool
				Thread thread = (Thread) entry.getValue();
				// Interrupting wakes the worker blocked in getTask; Worker catches the exception
				// and exits through workerDone.
				thread.interrupt();
			}
		}

		if (logger.isLoggable(JeusMessage_JCA1._1861_LEVEL))
			logger.logp(JeusMessage_JCA1._1861_LEVEL, "WorkExecutor", "shutdown",
					JeusMessage_JCA1._1861, shutdowned ? "" : "not yet");

		// False if any work was still running when the copy was taken.
		return shutdowned;
	}

	/**
	 * Returns the maximum number of threads to simultaneously execute and wait
	 * for resources.
	 */
	public synchronized int getMaximumPoolSize() {
		return maximumPoolSize_;
	}

	/**
	 * Sets the maximum number of threads to use. Decreasing the pool size will
	 * not immediately kill existing threads, but they may later die when idle.
	 * 
	 * @exception IllegalArgumentException
	 *                - if maximum less than or equal to zero
	 */
	public synchronized void setMaximumPoolSize(int newMaximum) {
		if (newMaximum <= 0)
			throw new IllegalArgumentException();
		maximumPoolSize_ = newMaximum;
	}

	/**
	 * Returns the minimum number of threads to simultaneously execute and wait
	 * for resources.
	 */
	public synchronized int getMinimumPoolSize() {
		return minimumPoolSize_;
	}

	/**
	 * Sets the minimum number of threads to use.
	 * 
	 * @exception IllegalArgumentException
	 *                - if minimum less than 0
	 */
	public synchronized void setMinimumPoolSize(int newMinimum) {
		if (newMinimum < 0)
			throw new IllegalArgumentException();
		minimumPoolSize_ = newMinimum;
	}

	/**
	 * Returns the increase step size when making new threads.
	 */
	public synchronized int getIncreaseStepSize() {
		return step;
	}

	/**
	 * Set the increase step size when making new threads.
	 * 
	 * @exception IllegalArgumentException
	 *                - if step less than 0
	 */
	public synchronized void setIncreaseStepSize(int step) {
		if (step < 0)
			throw new IllegalArgumentException();
		this.step = step;
	}

	/**
	 * Returns the current number of pooled threads.
	 */
	public synchronized int getPoolSize() {
		return (int) pooledThreads.getCurrent();
	}

	/**
	 * Get the keep-alive time, which is the amount of time which a thread
	 * should wait for a task before terminating. The keep alive time is in
	 * milliseconds. The main use for a nonzero keep alive time is to reduce the
	 * number of task threads that are constantly restarted in programs with
	 * many short tasks arriving at irregular intervals.
	 */
	public synchronized long getKeepAliveTime() {
		return keepAliveTime_;
	}

	/**
	 * Sets the time in milliseconds for a task thread to wait for a task before
	 * exiting. A negative value makes idle threads wait without limit. The
	 * default value is 60,000 (i.e., one minute).
	 */
	public synchronized void setKeepAliveTime(long msecs) {
		keepAliveTime_ = msecs;

	}

	/**
	 * Get the current handler for unexecutable tasks
	 */
	public synchronized BlockedExecutionHandler getBlockedExecutionHandler() {
		return blockedExecutionHandler_;
	}

	/**
	 * Sets the handler for tasks that cannot be executed because the pool has
	 * been shut down or because its queue has overflowed.
	 */
	public synchronized void setBlockedExecutionHandler(BlockedExecutionHandler h) {
		blockedExecutionHandler_ = h;

	}

	/** Creates and starts a worker thread to run a task */
	protected void addThread(WorkWrapper command) {
		Worker worker = new Worker(command);
		Thread thread = getThreadFactory().newThread(worker);
		// num only grows, so thread names are not reused.
		thread.setName("JCA WORKER " + (++num));
		// Daemon threads do not keep the JVM alive.
		thread.setDaemon(true);
		// Counted before start, so size checks made under the monitor already include this thread.
		pooledThreads.increase();

		threads_.put(worker, thread);
		// Only a work handed directly to a new thread gets this state here; pre-started threads
		// pass null.
		if (command != null)
			command.setState(1, null);
		else
			freeThreads.increase();
		thread.start();
		workManager.createCount.increase();
	}

	/**
	 * Pre-starts some number of worker threads
	 * 
	 * @return the number of the worker threads started
	 */
	public int createThreads(int numberOfThreads) {
		if (logger.isLoggable(JeusMessage_JCA1._1862_LEVEL))
			logger.logp(JeusMessage_JCA1._1862_LEVEL, "WorkExecutor",
					"createThreads", JeusMessage_JCA1._1862,
					String.valueOf(numberOfThreads));

		int ncreated = 0;
		// The monitor is taken once per thread and the maximum is rechecked each time. Zero or a
		// negative count creates nothing.
		for (int i = 0; i < numberOfThreads; i++) {
			synchronized (this) {
				if (pooledThreads.getCurrent() < maximumPoolSize_) {
					addThread(null);
					++ncreated;
				} else
					break;
			}
		}

		if (logger.isLoggable(JeusMessage_JCA1._1863_LEVEL))
			logger.logp(JeusMessage_JCA1._1863_LEVEL, "WorkExecutor",
					"createThreads", JeusMessage_JCA1._1863, String.valueOf(ncreated));
		return ncreated;
	}

	/**
	 * Interrupts all threads. This will cause existing tasks to be interrupted,
	 * which may cause them to die or proceed in an abnormal fashion depending
	 * on the tasks. In the current implementation, interruptAll will only cause
	 * one of any number of threads waiting on mutual exclusion locks
	 * (synchronized blocks) awaiting access to the lock, but other lock waiters
	 * will still block. Also, if the tasks are I/O bound, interrupt may or may
	 * not have an effect since streams and some channels are not required to be
	 * responsive to interrupts.
	 */
	public synchronized void interruptAll() {
		Iterator it = threads_.values().iterator();
		while (it.hasNext()) {
			Thread t = (Thread) it.next();
			t.interrupt();
		}
	}

	/**
	 * Performs orderly shutdown by setting throttler to zero, thus causing
	 * existing idle threads to die when they themselves time out. New or
	 * existing unqueued tasks will be handled by the current
	 * BlockedExecutionHandler, and queued tasks will be left unprocessed in the
	 * queue.
	 */
	public void shutdownNow() {
		shutdownNow(new DiscardWhenBlocked());
	}

	/**
	 * Orderly shutdown. Like shutdownNow, but allows setting of the associated
	 * BlockedExecutionHandler before it is invoked.
	 * 
	 * @param handler
	 *            the new handler
	 */
	public synchronized void shutdownNow(BlockedExecutionHandler handler) {
		setBlockedExecutionHandler(handler);
		shutdown_ = true;
		// With a maximum of 0, every worker sees more threads than the maximum in getTask and
		// exits.
		maximumPoolSize_ = 0;
		minimumPoolSize_ = 0;
	}

	/**
	 * Performs orderly termination by preventing new tasks from being
	 * submitted. Submitted tasks, including any that are queued up but not yet
	 * being processed by threads in the pool, will be processed. During orderly
	 * termination, The current BlockedExecutionHandler will be invoked for each
	 * new submitted task. Use awaitTerminationAfterShutdown to wait for
	 * termination.
	 */
	public void shutdownAfterProcessingCurrentlyQueuedTasks() {
		shutdownAfterProcessingCurrentlyQueuedTasks(new DiscardWhenBlocked());
	}

	/**
	 * Orderly termination. Like
	 * shutdownAfterProcessingCurrentlyQueuedTasks, but allows setting of the
	 * associated BlockedExecutionHandler before it is invoked.
	 */
	public synchronized void shutdownAfterProcessingCurrentlyQueuedTasks(
			BlockedExecutionHandler handler) {

		setBlockedExecutionHandler(handler);
		shutdown_ = true;

		// With no threads, workerDone will never run to zero the sizes, so they are zeroed here.
		if (pooledThreads.getCurrent() == 0) { // handle degenerate case
			maximumPoolSize_ = 0;
			minimumPoolSize_ = 0;
		}
	}

	/** Returns true if this executor has been shut down and has no threads left */
	public synchronized boolean isTerminatedAfterShutdown() {
		return shutdown_ && (pooledThreads.getCurrent() == 0);
	}

	/**
	 * Waits for this executor to terminate
	 * 
	 * @param maxWaitTime
	 *            the maximum time (in milliseconds) to wait. A nonpositive
	 *            value indicates that no time should elapse before returning.
	 * @return true if terminated.
	 * @throws IllegalStateException
	 *             if not shutting down.
	 * @throws InterruptedException
	 *             if the current thread has been interrupted while waiting.
	 */
	public synchronized boolean awaitTerminationAfterShutdown(long maxWaitTime)
			throws InterruptedException {
		if (!shutdown_)
			throw new IllegalStateException();
		if (pooledThreads.getCurrent() == 0)
			return true;
		if (maxWaitTime <= 0)
			return false;

		// A single wait: a notify or spurious wakeup before termination returns false.
		wait(maxWaitTime); // Hoping that spurious wakeups are sufficiently rare
							// as to not
		// warrant the creation of a deadline object here.
		return (pooledThreads.getCurrent() == 0);
	}

	/**
	 * Waits for all threads have terminated
	 * 
	 * @throws IllegalStateException
	 *             if not shutting down.
	 * @throws InterruptedException
	 *             if the current thread has been interrupted while waiting.
	 */
	public synchronized void awaitTerminationAfterShutdown()
			throws InterruptedException {
		if (!shutdown_)
			throw new IllegalStateException();
		// The loop absorbs spurious wakeups; notifyAll in workerDone ends it when the last thread
		// leaves.
		while (pooledThreads.getCurrent() > 0)
			wait();
	}

	/**
	 * Returns remaining tasks to a List. This method should be used only for
	 * emergency shutdowns and fault diagnosis.
	 */
	public List drain() {
		boolean wasInterrupted = false;
		Vector tasks = new Vector();
		for (;;) {
			try {
				// poll(0) does not block, so the loop ends at the first empty poll. An interrupt
				// is remembered, the poll is retried, and the interrupt is restored after
				// draining.
				Object x = handOff_.poll(0);
				if (x != null)
					tasks.addElement(x);
				else
					break;
			} catch (InterruptedException ex) {
				wasInterrupted = true; // postpone interrupt until drained
			}
		}
		if (wasInterrupted)
			Thread.currentThread().interrupt();
		return tasks;
	}

	/**
	 * Remove worker from thread table. Notify any waiting thread if it is the
	 * last one.
	 */
	protected synchronized void workerDone(Worker w) {
		threads_.remove(w);
		pooledThreads.decrease();

		// The last thread leaving after shutdown wakes the threads in
		// awaitTerminationAfterShutdown.
		if (pooledThreads.getCurrent() == 0 && shutdown_) {
			minimumPoolSize_ = 0;
			maximumPoolSize_ = 0;
			notifyAll();
		}
		// Counted for every worker exit, whatever the cause.
		workManager.shrinkCount.increase();
	}

	/**
	 * Get a task from the handOff queue, or null if the calling thread should
	 * exit.
	 */
	protected WorkWrapper getTask() throws InterruptedException {
		WorkWrapper task = null;
		long waitTime;
		synchronized (this) {
			// More threads than the maximum, for example after the maximum is lowered or set to 0
			// by shutdownNow, makes this worker exit without polling.
			if (pooledThreads.getCurrent() > maximumPoolSize_)
				return null; // Cause killed thread to die here
			// After shutdown a worker takes only work that is immediately available, then exits.
			waitTime = shutdown_ ? 0 : keepAliveTime_;
		}
		// A negative keep-alive makes idle workers wait on take() without limit.
		if (waitTime >= 0)
			task = (WorkWrapper) handOff_.poll(waitTime);
		else
			task = (WorkWrapper) handOff_.take();
		return task;
	}

	/**
	 * Class defining the basic run loop for pooled threads.
	 */
	protected class Worker implements Runnable {
		public WorkWrapper task;

		protected Worker(WorkWrapper firstTask) {
			task = firstTask;
		}

		public void run() {
			try {
				if (task != null) {
					task.run();
					workManager.useTime.addData(task.getUseTime());
					freeThreads.increase();
					// A null task marks this worker as idle, which is what shutdown() checks to
					// decide between release and interrupt.
					task = null;
				}

				// Ends when getTask returns null: keep-alive expired, shutdown, or the pool is
				// above its maximum.
				while ((task = getTask()) != null) {
					freeThreads.decrease();
					task.run();
					workManager.useTime.addData(task.getUseTime());
					freeThreads.increase();
					task = null;
				}
			} catch (InterruptedException ex) {
			} finally {
				// Runs whether the loop ends by a null task, an interrupt or an exception from the
				// work, so the pool count and the thread table stay consistent.
				if (task == null)
					freeThreads.decrease();
				workerDone(this);
			}
		}
	}

	/**
	 * Class for actions to take when execute() blocks. Uses Strategy pattern to
	 * represent different actions. You can add more as you wish.
	 */
	protected class RunWhenBlocked implements BlockedExecutionHandler {
		/**
		 * Run the blocked task directly. This has the effect of throttling new
		 * incoming work to the rate at which the current task completes. Use
		 * caution though. If this is used in a thread that will in turn do all
		 * other work in its pool, you can lock up.
		 */
		public boolean blockedAction(Runnable command) {
			// Runs in the caller's thread, so the caller is blocked until the work completes.
			command.run();
			return true;
		}
	}

	/**
	 * Set the BlockedExecutionHandler to one that runs unexecutable commands
	 * directly within the thread of the caller to execute().
	 */
	public void runWhenBlocked() {
		setBlockedExecutionHandler(new RunWhenBlocked());
	}

	protected class WaitWhenBlocked implements BlockedExecutionHandler {
		/**
		 * Wait for a thread to take the task.
		 */
		public boolean blockedAction(Runnable command)
				throws InterruptedException {
			// Blocks until the channel accepts the command.
			handOff_.put(command);
			return true;
		}
	}

	/**
	 * Set the BlockedExecutionHandler to one that waits until a thread is
	 * available to execute the command. Note that this may block indefinitely
	 * if no threads are available.
	 */
	public void waitWhenBlocked() {
		setBlockedExecutionHandler(new WaitWhenBlocked());
	}

	protected class DiscardWhenBlocked implements BlockedExecutionHandler {
		/**
		 * Silently discard the task
		 */
		public boolean blockedAction(Runnable command) {
			return true;
		}
	}

	/**
	 * Set the BlockedExecutionHandler to one that silently discards
	 * unexecutable commands.
	 */
	public void discardWhenBlocked() {
		setBlockedExecutionHandler(new DiscardWhenBlocked());
	}

	protected class AbortWhenBlocked implements BlockedExecutionHandler {
		/**
		 * Raise a runtime exception. User-level code must catch and recover.
		 * Otherwise, blocked actions can be serious program errors.
		 */
		public boolean blockedAction(Runnable command) {
			throw new RuntimeException("Pool is blocked");
		}
	}

	/**
	 * Set the BlockedExecutionHandler to one that throws a run time exception
	 * when execute cannot be accepted.
	 */
	public void abortWhenBlocked() {
		setBlockedExecutionHandler(new AbortWhenBlocked());
	}

	protected class DiscardOldestWhenBlocked implements
			BlockedExecutionHandler {
		/**
		 * Discard the oldest waiting task, then try to queue the current task.
		 * If it cannot be queued, the current task is executed directly by
		 * this thread.
		 */
		public boolean blockedAction(Runnable command)
				throws InterruptedException {
			// Returns at once; an empty channel discards nothing.
			handOff_.poll(0); // discard oldest
			if (!handOff_.offer(command, 0))
				command.run(); // run directly if it could not be queued
			return true;
		}
	}

	/**
	 * Set the BlockedExecutionHandler to one that discards the oldest waiting
	 * task, then tries to queue the command, running it directly if that
	 * fails.
	 */
	public void discardOldestWhenBlocked() {
		setBlockedExecutionHandler(new DiscardOldestWhenBlocked());
	}

	/**
	 * Handler invoked when execute blocks.
	 */
	public static interface BlockedExecutionHandler {

		/**
		 * Method called when execute blocks.
		 * 
		 * @param command
		 *            the runnable task
		 * @return true if the task was, in principle, executed (although it may
		 *         not have been due to rejection), or false if not executed.
		 */
		boolean blockedAction(Runnable command) throws InterruptedException;
	}

}
