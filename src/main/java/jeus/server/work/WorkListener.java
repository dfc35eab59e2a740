package jeus.server.work;

/**
 * Told of each step of a scheduled work: accepted by the pool, rejected, started and completed.
 */
public interface WorkListener {
	void workAccepted(WorkEvent event);

	void workRejected(WorkEvent event);

	void workStarted(WorkEvent event);

	void workCompleted(WorkEvent event);
}
