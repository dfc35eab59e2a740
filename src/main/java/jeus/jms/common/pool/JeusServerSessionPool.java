/*
 * Pools JMS sessions on top of a connection so that server sessions can be handed out, used and
 * returned. SessionCreator threads build sessions in the background. When the connection enlists a
 * session, it is wrapped in a JeusServerSession and queued, which wakes one caller blocked in
 * getServerSession. Finished work puts the session back through workCompleted. A removed thread
 * leads to closing idle sessions beyond twice the number of waiting threads. The manager is told
 * when the session list or the inherited thread pool is empty, and of each creation, close and
 * failure.
 */
package jeus.jms.common.pool;

import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.ClientFacility;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.session.JeusSession;

public class JeusServerSessionPool extends JeusConnection implements ManagedServerSessionPool {
	private final SessionPoolManager manager;
	/**
	 * FIFO of idle server sessions; it also serves as the lock and the wait/notify condition
	 * between getServerSession and the methods that add sessions.
	 */
	private final LinkedList sessionPool;

	public JeusServerSessionPool(JMSServerEntry entry, SessionPoolManager manager, String clientID, boolean distributable, int maximumThread) {
		super(entry, clientID, distributable, maximumThread);
		this.manager = manager;
		sessionPool = new LinkedList();
		// Registers this object as the event listener of the inherited thread pool.
		pool.setEventListener(this);
	}

	public ServerSession getServerSession() throws JMSException {
		// The manager is told about empty resources before the caller blocks, so it can start
		// making sessions or threads.
		checkPoolResource();
		synchronized(sessionPool) {
			// Each interrupt or spurious wakeup is swallowed and the wait repeats, so this returns
			// only once a session is queued.
			while (sessionPool.isEmpty()) {
				try {
					sessionPool.wait();
				} catch (InterruptedException e) {
				}
			}
			// The oldest idle session is handed out and stays out of the list until workCompleted
			// adds it back.
			return (ServerSession) sessionPool.removeFirst();
		}
	}

	/**
	 * Non-blocking take: returns null instead of waiting when the list is empty.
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
	 * Each session is made on its own new thread, so this returns at once; for example, 3 starts
	 * three threads. Results reach the manager through sessionCreated or failed.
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

	public void workStarted(Session session) {
		manager.workStarted(session);
	}

	public void workCompleted(Session session) {
		// Only sessions of this pool's wrapper type are requeued; any other session is ignored and
		// the manager is not told.
		if (!(session instanceof JeusServerSession))
			return;
		manager.workCompleted(session);
		synchronized (sessionPool) {
			sessionPool.add(session);
			sessionPool.notify();
		}
	}

	public void enlistSession(int sessionID, Session session) {
		synchronized(sessionPool) {
			sessionPool.add(new JeusServerSession(session));
			sessionPool.notify();
		}
		super.enlistSession(sessionID, session);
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
		// Keeps two idle sessions per waiting thread. With 7 idle and 2 waiting, 7 - 4 = 3 are
		// closed; a zero or negative result closes none.
		int surplusSessionNumber = sessionPool.size() - pool.getWaitingCount()* 2;
		for (int i = 0; i < surplusSessionNumber; i++) {
			ServerSession server = peekServerSession();
			// Stops early if the list was drained by other callers while closing.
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
		} finally {
			// In finally, so the manager is told of the close even when getSession or close
			// throws.
			manager.sessionClosed();
		}
	}

	private class SessionCreator implements Runnable {
		public void run() {
			try {
				// Non-transacted session in the acknowledge mode the manager supplies.
				Session session = createSession(false, manager.getAcknowlegeMode());
				manager.sessionCreated(session);
			} catch (JMSException e) {
				e.printStackTrace();
				manager.failed();
			}
		}
	}
}
