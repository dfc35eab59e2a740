package jeus.server.work;

/**
 * A unit of work that a ManagedThreadPool runs on one of its threads. release asks a running
 * work to end soon (the pool calls it when the work is cancelled while it runs).
 */
public interface Work extends Runnable {
	String getName();

	void release();
}
