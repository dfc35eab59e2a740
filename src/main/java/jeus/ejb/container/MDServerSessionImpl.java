package jeus.ejb.container;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ServerSession;
import javax.jms.Session;

import jeus.ejb.baseimpl.MessageDrivenContextImpl;
import jeus.ejb.container3.MessageDrivenContainer;

/**
 * A server session of a message-driven bean: a JMS session whose listener delivers to one bean
 * instance. start() runs the session on the container's thread pool, and the server session goes
 * back to the pool when the messages loaded into the session are delivered.
 */
public class MDServerSessionImpl implements ServerSession, Runnable {
	private final Session session;
	private final MessageDrivenContextImpl context;
	private final MessageDrivenContainer container;
	private final boolean useAccessControl;

	public MDServerSessionImpl(Session session, MessageDrivenContextImpl context, MessageDrivenContainer container,
			boolean useAccessControl) throws JMSException, NoSuchMethodException {
		this.session = session;
		this.context = context;
		this.container = container;
		this.useAccessControl = useAccessControl;
		context.setSession(session);
		context.setServerSession(this);
		MessageListener listener = context.getMessageListener();
		if (listener == null && context.getBean() instanceof MessageListener)
			listener = (MessageListener) context.getBean();
		if (listener == null)
			throw new NoSuchMethodException("the bean " + container.getEJBId() + " has no onMessage(Message)");
		session.setMessageListener(listener);
	}

	public Session getSession() throws JMSException {
		return session;
	}

	public MessageDrivenContextImpl getEjbContext() {
		return context;
	}

	public boolean isUseAccessControl() {
		return useAccessControl;
	}

	public void start() throws JMSException {
		try {
			container.execute(this);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new JMSException("the delivery thread was interrupted");
		}
	}

	public void run() {
		try {
			session.run();
		} finally {
			MDServerSessionPoolImpl pool = container.getEjbMDBeanPool();
			if (pool != null)
				pool.putServerSession(this);
		}
	}

	public void destroy() {
		try {
			session.close();
		} catch (JMSException e) {
			// the session is dropped anyway
		}
	}
}
