package jeus.util;

/**
 * Handles a task that a ThreadPoolExecutor can not take (its queue is full at the maximum pool
 * size, or it is shut down).
 */
public interface RejectedExecutionHandler {
	void rejectedExecution(Runnable r, ThreadPoolExecutor executor);
}
