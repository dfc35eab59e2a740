package jeus.server.work;

/**
 * The handle of a scheduled work.
 */
public interface WorkItem {
	Work getWork();

	/**
	 * Waits until the work has ended and throws the failure it ended with.
	 */
	Object getResult() throws WorkException;

	/**
	 * Takes the work out of the queue when it has not started (true), else asks it to release.
	 */
	boolean cancel();

	boolean isDone();
}
