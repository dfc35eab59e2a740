package jeus.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool of the server. It runs tasks as java.util.concurrent's ThreadPoolExecutor does
 * (up to the core size each task starts a thread, then tasks queue, and with a full queue the
 * pool grows to its maximum), and adds what the server's management needs: hooks around the
 * queue and each task, the view of its workers (mainLock guards workers), and the handling of a
 * single stuck worker (interrupt it, or leave it and start another).
 */
public class ThreadPoolExecutor extends AbstractExecutorService {
	private static final int RUNNING = 0;
	private static final int SHUTDOWN = 1;
	private static final int STOP = 2;
	private static final int TERMINATED = 3;

	/** Guards workers, the sizes and the run state. */
	protected final Object mainLock = new Object();

	/** The live workers; read and changed under mainLock. */
	protected final HashSet<Worker> workers = new HashSet<Worker>();

	private final BlockingQueue<Runnable> workQueue;
	private volatile ThreadFactory threadFactory;
	private volatile RejectedExecutionHandler handler;
	private volatile long keepAliveTime;
	private volatile boolean allowCoreThreadTimeOut;
	private volatile int corePoolSize;
	private volatile int maximumPoolSize;
	private volatile int poolSize;
	private volatile int runState = RUNNING;
	private volatile int idleCount;
	private int largestPoolSize;
	private long completedTaskCount;

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		if (corePoolSize < 0 || maximumPoolSize <= 0 || maximumPoolSize < corePoolSize || keepAliveTime < 0)
			throw new IllegalArgumentException("core=" + corePoolSize + ", max=" + maximumPoolSize + ", keepAlive=" + keepAliveTime);
		if (workQueue == null)
			throw new NullPointerException();
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
		this.keepAliveTime = unit.toNanos(keepAliveTime);
		this.workQueue = workQueue;
		this.threadFactory = threadFactory == null ? Executors.defaultThreadFactory() : threadFactory;
		this.handler = handler == null ? new AbortPolicy() : handler;
	}

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, null);
	}

	// ---------------------------------------------------------------- hooks

	/** Lets a subclass wrap each task when it is handed to the pool. */
	protected Runnable wrapCommandBeforeExecution(Runnable command) {
		return command;
	}

	/** Called on a worker each time it is about to take a task from the queue. */
	protected void beforeGettingTask(Thread t) {
	}

	protected void beforeExecute(Thread t, Runnable r) {
	}

	protected void afterExecute(Runnable r, Throwable t) {
	}

	protected void terminated() {
	}

	// ---------------------------------------------------------------- execution

	public void execute(Runnable command) {
		if (command == null)
			throw new NullPointerException();
		command = wrapCommandBeforeExecution(command);
		if (poolSize < corePoolSize && addWorker(command, corePoolSize))
			return;
		if (runState == RUNNING && workQueue.offer(command)) {
			ensureQueuedTaskHandled(command);
			return;
		}
		if (!addWorker(command, maximumPoolSize))
			reject(command);
	}

	/**
	 * Starts a worker with firstTask when the pool is running and has fewer than limit threads.
	 */
	protected final boolean addWorker(Runnable firstTask, int limit) {
		Thread t = null;
		synchronized (mainLock) {
			if (runState == RUNNING && poolSize < limit)
				t = addThread(firstTask);
		}
		if (t == null)
			return false;
		t.start();
		return true;
	}

	/** Puts a task in the queue, rejecting it when the queue is full or the pool is shut down. */
	protected final void enqueue(Runnable command) {
		if (runState == RUNNING && workQueue.offer(command)) {
			ensureQueuedTaskHandled(command);
		} else if (!addWorker(command, maximumPoolSize)) {
			reject(command);
		}
	}

	/** The number of workers that wait for a task. */
	protected final int getIdleCount() {
		return idleCount;
	}

	private void ensureQueuedTaskHandled(Runnable command) {
		boolean reject = false;
		Thread t = null;
		synchronized (mainLock) {
			if (runState != RUNNING && workQueue.remove(command))
				reject = true;
			else if (runState < STOP && poolSize < Math.max(corePoolSize, 1) && !workQueue.isEmpty())
				t = addThread(null);
		}
		if (reject)
			reject(command);
		else if (t != null)
			t.start();
	}

	/** Makes a worker and its thread; the caller holds mainLock and starts the thread. */
	private Thread addThread(Runnable firstTask) {
		Worker w = new Worker(firstTask);
		Thread t = threadFactory.newThread(w);
		if (t == null)
			return null;
		w.thread = t;
		workers.add(w);
		int size = ++poolSize;
		if (size > largestPoolSize)
			largestPoolSize = size;
		return t;
	}

	protected void reject(Runnable command) {
		handler.rejectedExecution(command, this);
	}

	private Runnable getTask(Worker w) {
		for (;;) {
			try {
				int state = runState;
				if (state > SHUTDOWN || w.abandoned)
					return null;
				beforeGettingTask(w.thread);
				Runnable r;
				synchronized (mainLock) {
					idleCount++;
				}
				try {
					if (state == SHUTDOWN)
						r = workQueue.poll();
					else if (poolSize > corePoolSize || allowCoreThreadTimeOut)
						r = workQueue.poll(keepAliveTime, TimeUnit.NANOSECONDS);
					else
						r = workQueue.take();
				} finally {
					synchronized (mainLock) {
						idleCount--;
					}
				}
				if (r != null)
					return r;
				if (workerCanExit()) {
					if (runState >= SHUTDOWN)
						interruptIdleWorkers();
					return null;
				}
			} catch (InterruptedException ie) {
				// recheck the state
			}
		}
	}

	private boolean workerCanExit() {
		synchronized (mainLock) {
			return runState >= STOP || workQueue.isEmpty()
					|| (allowCoreThreadTimeOut && poolSize > Math.max(1, corePoolSize));
		}
	}

	private void runWorker(Worker w) {
		Runnable task = w.firstTask;
		w.firstTask = null;
		try {
			while (task != null || (task = getTask(w)) != null) {
				w.runTask(task);
				task = null;
			}
		} finally {
			workerDone(w);
		}
	}

	private void workerDone(Worker w) {
		Thread replacement = null;
		synchronized (mainLock) {
			completedTaskCount += w.completedTasks;
			if (!workers.remove(w))
				return; // an abandoned worker was already taken out of the pool
			if (--poolSize == 0)
				tryTerminate();
			if (runState == RUNNING && poolSize < Math.max(1, corePoolSize) && !workQueue.isEmpty())
				replacement = addThread(null);
		}
		if (replacement != null)
			replacement.start();
	}

	/** The caller holds mainLock. */
	private void tryTerminate() {
		if (poolSize == 0 && (runState == STOP || (runState == SHUTDOWN && workQueue.isEmpty()))) {
			runState = TERMINATED;
			mainLock.notifyAll();
			terminated();
		} else if (poolSize == 0 && runState == SHUTDOWN) {
			// tasks are left: a thread finishes them
			Thread t = addThreadWhileShutdown();
			if (t != null)
				t.start();
		}
	}

	private Thread addThreadWhileShutdown() {
		Worker w = new Worker(null);
		Thread t = threadFactory.newThread(w);
		if (t == null)
			return null;
		w.thread = t;
		workers.add(w);
		poolSize++;
		return t;
	}

	private void interruptIdleWorkers() {
		synchronized (mainLock) {
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();) {
				Worker w = it.next();
				if (!w.active)
					w.thread.interrupt();
			}
		}
	}

	// ---------------------------------------------------------------- life cycle

	public void shutdown() {
		synchronized (mainLock) {
			if (runState < SHUTDOWN)
				runState = SHUTDOWN;
			interruptIdleWorkers();
			tryTerminate();
		}
	}

	public List<Runnable> shutdownNow() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		synchronized (mainLock) {
			if (runState < STOP)
				runState = STOP;
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();)
				it.next().thread.interrupt();
			workQueue.drainTo(tasks);
			tryTerminate();
		}
		return tasks;
	}

	public boolean isShutdown() {
		return runState != RUNNING;
	}

	public boolean isTerminating() {
		int state = runState;
		return state == SHUTDOWN || state == STOP;
	}

	public boolean isTerminated() {
		return runState == TERMINATED;
	}

	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		synchronized (mainLock) {
			while (runState != TERMINATED) {
				long left = deadline - System.nanoTime();
				if (left <= 0)
					return false;
				TimeUnit.NANOSECONDS.timedWait(mainLock, left);
			}
			return true;
		}
	}

	// ---------------------------------------------------------------- settings

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public void setCorePoolSize(int size) {
		if (size < 0 || size > maximumPoolSize)
			throw new IllegalArgumentException("core pool size " + size);
		Thread[] added = null;
		synchronized (mainLock) {
			corePoolSize = size;
			int extra = Math.min(size - poolSize, workQueue.size());
			if (extra > 0 && runState == RUNNING) {
				added = new Thread[extra];
				for (int i = 0; i < extra; i++)
					added[i] = addThread(null);
			} else if (poolSize > size) {
				interruptIdleWorkers();
			}
		}
		if (added != null) {
			for (int i = 0; i < added.length; i++)
				if (added[i] != null)
					added[i].start();
		}
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public void setMaximumPoolSize(int size) {
		if (size <= 0 || size < corePoolSize)
			throw new IllegalArgumentException("maximum pool size " + size);
		synchronized (mainLock) {
			maximumPoolSize = size;
			if (poolSize > size)
				interruptIdleWorkers();
		}
	}

	public long getKeepAliveTime(TimeUnit unit) {
		return unit.convert(keepAliveTime, TimeUnit.NANOSECONDS);
	}

	public void setKeepAliveTime(long time, TimeUnit unit) {
		if (time < 0 || (time == 0 && allowCoreThreadTimeOut))
			throw new IllegalArgumentException("keep alive time " + time);
		keepAliveTime = unit.toNanos(time);
	}

	public boolean allowsCoreThreadTimeOut() {
		return allowCoreThreadTimeOut;
	}

	public void allowCoreThreadTimeOut(boolean value) {
		if (value && keepAliveTime <= 0)
			throw new IllegalArgumentException("core threads need a non-zero keep alive time");
		allowCoreThreadTimeOut = value;
		if (value)
			interruptIdleWorkers();
	}

	public ThreadFactory getThreadFactory() {
		return threadFactory;
	}

	public void setThreadFactory(ThreadFactory threadFactory) {
		if (threadFactory == null)
			throw new NullPointerException();
		this.threadFactory = threadFactory;
	}

	public RejectedExecutionHandler getRejectedExecutionHandler() {
		return handler;
	}

	public void setRejectedExecutionHandler(RejectedExecutionHandler handler) {
		if (handler == null)
			throw new NullPointerException();
		this.handler = handler;
	}

	public BlockingQueue<Runnable> getQueue() {
		return workQueue;
	}

	// ---------------------------------------------------------------- statistics

	public int getPoolSize() {
		return poolSize;
	}

	public int getActiveCount() {
		synchronized (mainLock) {
			int n = 0;
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();)
				if (it.next().active)
					n++;
			return n;
		}
	}

	public int getLargestPoolSize() {
		synchronized (mainLock) {
			return largestPoolSize;
		}
	}

	public long getCompletedTaskCount() {
		synchronized (mainLock) {
			long n = completedTaskCount;
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();)
				n += it.next().completedTasks;
			return n;
		}
	}

	public long getTaskCount() {
		synchronized (mainLock) {
			long n = completedTaskCount;
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();) {
				Worker w = it.next();
				n += w.completedTasks;
				if (w.active)
					n++;
			}
			return n + workQueue.size();
		}
	}

	/**
	 * The workers that run a task; with snapshot, each with its stack.
	 */
	public List<ThreadInfo> getThreadInfoList(boolean snapshot) {
		long now = System.currentTimeMillis();
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		synchronized (mainLock) {
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();) {
				Worker w = it.next();
				if (!w.active)
					continue;
				Thread t = w.thread;
				list.add(new ThreadInfo(t.getName(), t.getId(), w.taskBeginTime, now, t.getState().toString(),
						snapshot ? t.getStackTrace() : null));
			}
		}
		return list;
	}

	/**
	 * Interrupts the worker thread with the id tid. With forcefully, the worker is also taken out
	 * of the pool: it ends after its task, and a new worker takes its place.
	 */
	public boolean interruptWorker(long tid, boolean forcefully) {
		Thread replacement = null;
		boolean found = false;
		synchronized (mainLock) {
			for (Iterator<Worker> it = workers.iterator(); it.hasNext();) {
				Worker w = it.next();
				if (w.thread.getId() != tid)
					continue;
				found = true;
				w.thread.interrupt();
				if (forcefully) {
					w.abandoned = true;
					it.remove();
					poolSize--;
					if (runState == RUNNING)
						replacement = addThread(null);
					else if (poolSize == 0)
						tryTerminate();
				}
				break;
			}
		}
		if (replacement != null)
			replacement.start();
		return found;
	}

	/**
	 * The stack of the worker thread with the id tid (or of thread, when given); its name goes into
	 * threadName[0] when that array is given. Null when no such worker exists.
	 */
	public StackTraceElement[] getStackTrace(long tid, Thread thread, String[] threadName) {
		Thread target = thread;
		if (target == null) {
			synchronized (mainLock) {
				for (Iterator<Worker> it = workers.iterator(); it.hasNext();) {
					Worker w = it.next();
					if (w.thread.getId() == tid) {
						target = w.thread;
						break;
					}
				}
			}
		}
		if (target == null)
			return null;
		if (threadName != null && threadName.length > 0)
			threadName[0] = target.getName();
		return target.getStackTrace();
	}

	/**
	 * A thread of the pool and the task it runs.
	 */
	public class Worker implements Runnable {
		public Thread thread;
		private Runnable firstTask;
		private volatile boolean active;
		private volatile boolean abandoned;
		private volatile long taskBeginTime = -1L;
		private volatile long completedTasks;

		Worker(Runnable firstTask) {
			this.firstTask = firstTask;
		}

		/** Whether the worker runs a task now. */
		public boolean isActive() {
			return active;
		}

		public long getTaskBeginTime() {
			return taskBeginTime;
		}

		void runTask(Runnable task) {
			if (runState < STOP && Thread.interrupted() && runState >= STOP)
				thread.interrupt(); // a stray interrupt is cleared, but the interrupt for the stop is kept
			active = true;
			taskBeginTime = System.currentTimeMillis();
			Throwable thrown = null;
			try {
				beforeExecute(thread, task);
				try {
					task.run();
				} catch (RuntimeException e) {
					thrown = e;
				} catch (Error e) {
					thrown = e;
				}
				afterExecute(task, thrown);
			} catch (RuntimeException e) {
				thrown = e;
			} finally {
				active = false;
				taskBeginTime = -1L;
				completedTasks++;
				Thread.interrupted(); // an interrupt meant for the task does not reach the next one
			}
			if (thrown != null) {
				Thread.UncaughtExceptionHandler ueh = thread.getUncaughtExceptionHandler();
				if (ueh != null)
					ueh.uncaughtException(thread, thrown);
			}
		}

		public void run() {
			runWorker(this);
		}
	}

	/** Throws RejectedExecutionException. */
	public static class AbortPolicy implements RejectedExecutionHandler {
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			throw new RejectedExecutionException("task rejected by " + executor);
		}
	}

	/** Runs the task on the caller's thread unless the pool is shut down. */
	public static class CallerRunsPolicy implements RejectedExecutionHandler {
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			if (!executor.isShutdown())
				r.run();
		}
	}

	public String toString() {
		return getClass().getName() + "[pool=" + poolSize + ", core=" + corePoolSize + ", max=" + maximumPoolSize
				+ ", queue=" + workQueue.size() + "]";
	}
}
