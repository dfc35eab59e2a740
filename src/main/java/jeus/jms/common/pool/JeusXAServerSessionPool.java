/*
 * Pools XA sessions on top of an XA connection so that server sessions can be handed out, used and
 * returned. SessionCreator threads ask the connection for XA sessions. sessionAdded wraps each new
 * session in a JeusXAServerSession, queues it and wakes one blocked getServerSession caller.
 * workCompleted requeues finished sessions. After a thread is removed, idle sessions above twice
 * the waiting thread count are closed. The manager hears about empty session or thread pools, and
 * about every session created, closed or failed, while the sessionPool list is shared state
 * guarded by its own monitor.
 */
package jeus.jms.common.pool;

import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.jms.XASession;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.connection.JeusXAConnection;
import jeus.jms.client.facility.session.JeusSession;

public class JeusXAServerSessionPool extends JeusXAConnection implements ManagedServerSessionPool {
	private final SessionPoolManager manager;
	/**
	 * Idle server sessions in FIFO order, also used as the lock and wait/notify condition for
	 * handing sessions out.
	 */
	private final LinkedList sessionPool;

	public JeusXAServerSessionPool(JMSServerEntry entry, SessionPoolManager manager, String clientID, boolean distributable, int maximumThread) {
		super(entry, clientID, distributable, maximumThread);
		this.manager = manager;
		sessionPool = new LinkedList();
		// Makes this object the event listener of the inherited thread pool.
		pool.setEventListener(this);
	}

	public ServerSession getServerSession() throws JMSException {
		// Resource shortages are reported before blocking, giving the manager a chance to add
		// sessions or threads.
		checkPoolResource();
		synchronized(sessionPool) {
			// Interrupts and spurious wakeups are ignored and the wait repeats until a session
			// exists.
			while (sessionPool.isEmpty()) {
				try {
					sessionPool.wait();
				} catch (InterruptedException e) {
				}
			}
			return (ServerSession) sessionPool.removeFirst();
		}
	}

	/**
	 * Returns null on an empty list rather than blocking.
	 */
	private ServerSession peekServerSession() {
		synchronized(sessionPool) {
			if (sessionPool.isEmpty())
				return null;
			return (ServerSession) sessionPool.removeFirst();
		}
	}

	private void checkPoolResource() {
		if (sessionPool.isEmpty())
			manager.sessionEmpty();
		if (pool.isEmpty())
			manager.threadEmpty();
	}

	/**
	 * Returns immediately; each of the requested sessions is made on a separate new thread.
	 */
	public void createSession(int sessionNumber) {
		for (int i = 0; i < sessionNumber; i++)
			new Thread(new SessionCreator()).start();
	}

	public void createThread(int threadNumber) {
		pool.createThreads(threadNumber);
	}

	public void threadRemoved() {
		closeSurplusSession();
	}

	public void workStarted(XASession session) {
		manager.workStarted(session);
	}

	public void workCompleted(XASession session) {
		// Sessions that are not this pool's XA wrapper are dropped silently.
		if (!(session instanceof JeusXAServerSession))
			return;
		manager.workCompleted(session);
		synchronized (sessionPool) {
			sessionPool.add(session);
			sessionPool.notify();
		}
	}

	public void sessionAdded(int sessionID, XASession session) {
		synchronized(sessionPool) {
			// The session is wrapped before queuing, and exactly one waiting getServerSession
			// caller is woken.
			sessionPool.add(new JeusXAServerSession(session));
			sessionPool.notify();
		}
		super.sessionAdded(sessionID, session);
	}

	public void delistSession(int sessionID) {
		ClientFacility resource = findFacility(sessionID);
		if (resource instanceof JeusSession) {
			synchronized(sessionPool) {
				sessionPool.remove(resource);
			}
		}
		super.delistSession(sessionID);
	}

	private void closeSurplusSession() {
		// Target is two idle sessions per waiting thread, e.g. 5 idle and 1 waiting closes 3; a
		// negative result closes none.
		int surplusSessionNumber = sessionPool.size() - pool.getWaitingCount()* 2;
		for (int i = 0; i < surplusSessionNumber; i++) {
			ServerSession server = peekServerSession();
			if (server == null)
				return;
			closeSession(server);
		}
	}

	private void closeSession(ServerSession server) {
		try {
			Session session = server.getSession();
			session.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		// Reached after the catch, so a JMSException from getSession or close still counts as a
		// close.
		manager.sessionClosed();
	}

	private class SessionCreator implements Runnable {
		public void run() {
			try {
				// Session comes from the inherited XA connection.
				XASession sesssion = createXASession();
				manager.sessionCreated(sesssion);
			} catch (JMSException e) {
				e.printStackTrace();
				manager.failed();
			}
		}
	}
}
