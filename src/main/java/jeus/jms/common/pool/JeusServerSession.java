package jeus.jms.common.pool;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;

/**
 * Server session over one pooled session. start runs the session, which hands the messages loaded
 * into it to its listener on the connection's threads.
 */
public class JeusServerSession implements ServerSession {
	private final Session session;

	public JeusServerSession(Session session) {
		this.session = session;
	}

	public Session getSession() throws JMSException {
		return session;
	}

	public void start() throws JMSException {
		session.run();
	}

	public String toString() {
		return "ServerSession[" + session + "]";
	}
}
