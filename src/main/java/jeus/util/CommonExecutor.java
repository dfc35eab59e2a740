package jeus.util;

import EDU.oswego.cs.dl.util.concurrent.Executor;

/**
 * The thread pool interface of the server's subsystems; PooledExecutorFactory makes them.
 */
public interface CommonExecutor extends Executor {
	void execute(Runnable command) throws InterruptedException;

	/** Stops the pool at once and hands every task that never started to handler (may be null). */
	void shutdownNow(ShutdownHandler handler);

	int getPoolSize();

	/** The threads that run a task now. */
	int getWorkingSize();

	/** The tasks that wait in the queue. */
	int getWaitingCount();

	boolean isEmpty();
}
