/*
 * Runs connector tasks on a ThreadPoolExecutor that initPipeline builds from the fields the
 * setters fill in; setting them afterwards does not reach the running executor. startPipeline
 * starts the core threads, stopPipeline stops taking tasks, and finishPipeline stops the executor
 * and drops it. Every worker thread sits in the threads map while it lives, which is how the
 * interruptThread methods find a thread by id or name. addTask turns any rejection into a cancel
 * of the task.
 */
package jeus.servlet.connector.pipeline;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jeus.servlet.connector.Constants;
import jeus.servlet.connector.MaxConnectionReachedException;
import jeus.servlet.connector.Task;

/**
 * The default pipeline: a ThreadPoolExecutor over a bounded LinkedBlockingQueue. It keeps
 * minThreads workers, grows up to maxThreads when the queue is full, and lets the extra workers
 * go after threadsTimeout ms idle. A task that finds the queue full is cancelled with
 * MaxConnectionReachedException.
 */
public class LinkedThreadPoolExecutorPipeline implements Pipeline {

	protected String name = "JeusWebProcessor";
	protected int port = Constants.INVALID_PORT;
	protected int priority = Constants.DEFAULT_THREAD_PRIORITY;
	protected int maxThreads = Constants.DEFAULT_MAX_THREAD_NUM;
	protected int minThreads = Constants.DEFAULT_MIN_THREAD_NUM;
	protected int maxQueueSize = Constants.DEFAULT_MAX_QUEUE_SIZE;
	protected int threadsIncrement = Constants.DEFAULT_THREAD_INCREMENT;
	protected long threadsTimeout = Constants.DEFAULT_THREAD_TIMEOUT;
	protected String threadPrefix = "";

	private PipelineStatistic pipelineStat;
	private ThreadPoolExecutor executor;

	/** the live worker threads, by thread */
	private final Map threads = new ConcurrentHashMap();

	/**
	 * The queue of the waiting tasks.
	 */
	protected BlockingQueue createQueue() {
		// With maxQueueSize 0 or less the queue has no practical bound, so the executor never adds
		// threads past minThreads. With min 10, max 50 and queue 100: ten threads serve, the next
		// 100 tasks wait, up to 40 more threads start as tasks keep coming, and the next task is
		// refused.
		return new LinkedBlockingQueue(maxQueueSize > 0 ? maxQueueSize : Integer.MAX_VALUE);
	}

	public synchronized void initPipeline() throws IOException {
		// A second call keeps the executor already built.
		if (executor != null) {
			return;
		}
		// A ThreadPoolExecutor refuses these numbers anyway; checking here reports them with the
		// pipeline's name.
		if (minThreads < 0 || maxThreads <= 0 || minThreads > maxThreads) {
			throw new IOException("pipeline " + name + ": bad thread numbers min=" + minThreads + ", max=" + maxThreads);
		}
		// Threads are named threadPrefix-name-port-n; with the defaults on port 8080 the first
		// worker is "-JeusWebProcessor-8080-1".
		final ThreadFactory factory = new JeusWebThreadFactory(threadPrefix, port, priority, name);
		executor = new ThreadPoolExecutor(minThreads, maxThreads, threadsTimeout, TimeUnit.MILLISECONDS, createQueue(),
				new ThreadFactory() {
					public Thread newThread(final Runnable r) {
						// The wrapper removes the thread from the map when its run ends, whether
						// by idle timeout, shutdown or an exception, so the map holds only live
						// workers.
						Thread t = factory.newThread(new Runnable() {
							public void run() {
								try {
									r.run();
								} finally {
									threads.remove(Thread.currentThread());
								}
							}
						});
						// Recorded before the executor starts the thread, so it can be found as
						// soon as it runs.
						threads.put(t, t);
						return t;
					}
				});
	}

	public synchronized void startPipeline() {
		if (executor != null) {
			// Creates all minThreads workers now instead of one per incoming task.
			executor.prestartAllCoreThreads();
		}
	}

	/**
	 * No more tasks are taken; those queued still run.
	 */
	public synchronized void stopPipeline() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	public synchronized void finishPipeline() {
		if (executor != null) {
			// Interrupts the workers; tasks still in the queue are not run.
			executor.shutdownNow();
			executor = null;
		}
		// With executor null, addTask rejects, the figures read 0, and a new initPipeline can
		// build a fresh executor.
		threads.clear();
	}

	public void addTask(Task task) {
		// Read once because this method takes no lock and finishPipeline may clear the field at
		// any time.
		ThreadPoolExecutor e = executor;
		try {
			if (e == null) {
				throw new RejectedExecutionException("pipeline " + name + " is not running");
			}
			// Throws when the executor is shut down, or when the queue is full and maxThreads
			// workers already exist.
			e.execute(task);
			if (pipelineStat != null) {
				// Counted only after the executor accepts the task.
				pipelineStat.incrementTotalTaskCount();
			}
		} catch (RejectedExecutionException ree) {
			String msg = "pipeline " + name + "(" + port + ") cannot take more tasks";
			MaxConnectionReachedException mcre = new MaxConnectionReachedException(msg);
			mcre.initCause(ree);
			// The task is cancelled on the caller's thread, with the executor's rejection as the
			// cause.
			task.cancelTask(mcre, msg);
		}
	}

	public boolean interruptThread(long threadID) {
		for (Iterator it = threads.keySet().iterator(); it.hasNext();) {
			Thread t = (Thread) it.next();
			// Live threads have distinct ids, so the first match is the only one.
			if (t.getId() == threadID) {
				t.interrupt();
				return true;
			}
		}
		return false;
	}

	public boolean interruptThread(String threadName) {
		for (Iterator it = threads.keySet().iterator(); it.hasNext();) {
			Thread t = (Thread) it.next();
			// Names from one factory differ in their sequence number, so at most one thread
			// matches.
			if (t.getName().equals(threadName)) {
				t.interrupt();
				return true;
			}
		}
		return false;
	}

	public int getCurrentThreadCount() {
		ThreadPoolExecutor e = executor;
		// Counts idle workers too, not only busy ones.
		return e == null ? 0 : e.getPoolSize();
	}

	public int getCurrentThreadsBusy() {
		ThreadPoolExecutor e = executor;
		return e == null ? 0 : e.getActiveCount();
	}

	public int getQueueSize() {
		ThreadPoolExecutor e = executor;
		return e == null ? 0 : e.getQueue().size();
	}

	public void setPipelineStatistic(PipelineStatistic pipelineStat) {
		this.pipelineStat = pipelineStat;
	}

	public PipelineStatistic getPipelineStatistic() {
		return pipelineStat;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMinThreads(int minThreads) {
		this.minThreads = minThreads;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}

	public void setThreadsIncrement(int threadsIncrement) {
		this.threadsIncrement = threadsIncrement;
	}

	public void setThreadsTimeout(long threadsTimeout) {
		this.threadsTimeout = threadsTimeout;
	}

	public void setThreadPrefix(String threadPrefix) {
		this.threadPrefix = threadPrefix;
	}

	public String toString() {
		return getClass().getName() + "[" + name + "(" + port + "), threads=" + getCurrentThreadCount() + ", busy="
				+ getCurrentThreadsBusy() + ", queued=" + getQueueSize() + ", max=" + maxThreads + "]";
	}
}
