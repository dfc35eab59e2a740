package jeus.jms.common.pool;

import javax.jms.Session;

/**
 * Policy of a managed server session pool, handed in by whoever creates the pool. The pool reports
 * shortages and session events to it, and asks it for the acknowledge mode of new sessions.
 */
public interface SessionPoolManager {
	public int getAcknowlegeMode();

	/** No idle session was left when one was asked for. */
	public void sessionEmpty();

	/** No idle thread was left when a session was asked for. */
	public void threadEmpty();

	public void sessionCreated(Session session);

	public void sessionClosed();

	/** Creating a session failed. */
	public void failed();

	public void workStarted(Session session);

	public void workCompleted(Session session);
}
