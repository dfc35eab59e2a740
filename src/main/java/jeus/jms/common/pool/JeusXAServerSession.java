/*
 * Adapts one pooled XA session to ServerSession: getSession returns that same session typed as
 * Session, which XASession extends, and start calls the session's run.
 */
package jeus.jms.common.pool;

import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.Session;
import javax.jms.XASession;

/**
 * Server session over one pooled XA session; see JeusServerSession.
 */
public class JeusXAServerSession implements ServerSession {
	private final XASession session;

	public JeusXAServerSession(XASession session) {
		this.session = session;
	}

	public Session getSession() throws JMSException {
		return session;
	}

	public void start() throws JMSException {
		session.run();
	}

	public String toString() {
		return "XAServerSession[" + session + "]";
	}
}
