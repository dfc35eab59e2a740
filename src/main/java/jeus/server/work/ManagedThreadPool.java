package jeus.server.work;

import java.util.concurrent.ExecutorService;

/**
 * A named thread pool of the server that runs plain tasks and Works.
 */
public interface ManagedThreadPool extends ExecutorService {
	String getName();

	WorkItem schedule(Work work);

	WorkItem schedule(Work work, WorkListener listener);
}
