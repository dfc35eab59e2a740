package jeus.jms.common.pool;

import javax.jms.ServerSessionPool;

/**
 * A server session pool that grows on demand: its SessionPoolManager asks it for more sessions or
 * threads, and its thread pool tells it when a thread has gone.
 */
public interface ManagedServerSessionPool extends ServerSessionPool {
	public void createSession(int sessionNumber);

	public void createThread(int threadNumber);

	public void threadRemoved();
}
