/*
 * Wraps a vendor queue connection factory so that the connections it creates are dynamic proxies.
 * ConnectionHandler intercepts createQueueSession, and the session proxy it returns intercepts
 * createSender and createReceiver, wrapping their results with one JMSTransactionHandler per
 * session. Every other call is forwarded by reflection through the static invoke. The
 * isLocalTransaction flag selects the path throughout: a plain QueueConnectionFactory and its
 * session, or an XAQueueConnectionFactory whose XA session supplies both the QueueSession and the
 * handler. The createXA methods return unwrapped vendor connections.
 */
package jeus.jms.wrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XAQueueSession;
import javax.naming.Reference;

/**
 *
 * The wrapper of an external provider's queue connection factory. The sessions of its connections
 * take part in the caller's transaction: each sender and receiver enlists the session's XA
 * resource (or, for a local-transaction factory, the session itself) before it sends or receives.
 *
 */
public class XAQueueConnectionFactoryWrapper extends ConnectionFactoryWrapper
	implements QueueConnectionFactory, XAQueueConnectionFactory
{
	private final Object delegate;

	/**
	 * Rebuilds the vendor factory from the reference made by getReference.
	 */
	public XAQueueConnectionFactoryWrapper(Reference ref, String exportName, boolean isLocalTransaction,
		int resourceType, String vendor) throws JMSException
	{
		super(ref, exportName, isLocalTransaction, resourceType, vendor);
		// The delegate's type must agree with isLocalTransaction, or the casts in the create
		// methods throw ClassCastException.
		delegate = getFactoryFromReference(ref, exportName);
	}

	/**
	 * Wraps a vendor factory: an XAQueueConnectionFactory, or for a local-transaction factory a
	 * plain QueueConnectionFactory.
	 */
	public XAQueueConnectionFactoryWrapper(Object factory, String exportName, boolean isLocalTransaction,
		int resourceType, String vendor)
	{
		super(null, exportName, isLocalTransaction, resourceType, vendor);
		delegate = factory;
	}

	public Object getDelegate()
	{
		return delegate;
	}

	public QueueConnection createQueueConnection() throws JMSException
	{
		// An XAQueueConnection is also a QueueConnection, so both branches fit wrap; which cast
		// applies depends only on the flag.
		return wrap(isLocalTransaction ? ((QueueConnectionFactory) delegate).createQueueConnection()
			: ((XAQueueConnectionFactory) delegate).createXAQueueConnection());
	}

	public QueueConnection createQueueConnection(String userName, String password) throws JMSException
	{
		return wrap(isLocalTransaction ? ((QueueConnectionFactory) delegate).createQueueConnection(userName, password)
			: ((XAQueueConnectionFactory) delegate).createXAQueueConnection(userName, password));
	}

	public Connection createConnection() throws JMSException
	{
		return createQueueConnection();
	}

	public Connection createConnection(String userName, String password) throws JMSException
	{
		return createQueueConnection(userName, password);
	}

	/**
	 * The vendor's own XA connection, for callers that enlist its sessions themselves.
	 */
	public XAQueueConnection createXAQueueConnection() throws JMSException
	{
		// There is no proxy here, so this wrapper enlists none of this connection's sessions; a
		// local-transaction delegate that is not an XAQueueConnectionFactory fails the cast.
		return ((XAQueueConnectionFactory) delegate).createXAQueueConnection();
	}

	public XAQueueConnection createXAQueueConnection(String userName, String password) throws JMSException
	{
		return ((XAQueueConnectionFactory) delegate).createXAQueueConnection(userName, password);
	}

	public XAConnection createXAConnection() throws JMSException
	{
		return createXAQueueConnection();
	}

	public XAConnection createXAConnection(String userName, String password) throws JMSException
	{
		return createXAQueueConnection(userName, password);
	}

	private QueueConnection wrap(QueueConnection connection)
	{
		// The proxy implements only QueueConnection, so even an XA connection's
		// createXAQueueSession cannot be reached through it.
		return (QueueConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { QueueConnection.class }, new ConnectionHandler(connection));
	}

	public String toString()
	{
		return "XAQueueConnectionFactoryWrapper[" + exportName + ", " + delegate + "]";
	}

	static Object invoke(Object target, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// Rethrowing the target's own exception lets proxy callers see the vendor's
			// JMSException or runtime exception. Otherwise the checked InvocationTargetException
			// would reach them as an UndeclaredThrowableException.
			throw e.getTargetException();
		}
	}

	/**
	 * Hands out sessions whose senders and receivers enlist in the current transaction.
	 */
	private class ConnectionHandler implements InvocationHandler
	{
		private final QueueConnection connection;

		ConnectionHandler(QueueConnection connection)
		{
			this.connection = connection;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			// Matching by name intercepts every createQueueSession overload; close, start and all
			// other calls go straight to the vendor connection.
			if (!method.getName().equals("createQueueSession"))
				return XAQueueConnectionFactoryWrapper.invoke(connection, method, args);

			QueueSession session;
			JMSTransactionHandler handler;
			if (isLocalTransaction)
			{
				// On this path the caller's transacted flag and acknowledge mode reach the vendor
				// unchanged.
				session = (QueueSession) XAQueueConnectionFactoryWrapper.invoke(connection, method, args);
				handler = new JMSTransactionHandler(session, true);
			}
			else
			{
				// The caller's arguments are ignored here, since createXAQueueSession takes none.
				// Senders and receivers use the XA session's own QueueSession, while the handler
				// keeps the XA session itself.
				XAQueueSession xaSession = ((XAQueueConnection) connection).createXAQueueSession();
				session = xaSession.getQueueSession();
				handler = new JMSTransactionHandler(xaSession, false);
			}
			return Proxy.newProxyInstance(XAQueueConnectionFactoryWrapper.class.getClassLoader(),
				new Class[] { QueueSession.class }, new SessionHandler(session, handler));
		}
	}

	private static class SessionHandler implements InvocationHandler
	{
		private final QueueSession session;
		private final JMSTransactionHandler handler;

		SessionHandler(QueueSession session, JMSTransactionHandler handler)
		{
			this.session = session;
			this.handler = handler;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			// All senders and receivers of one session share the single handler built when that
			// session was created.
			if (name.equals("createSender"))
				return new QueueSenderWrapper(session.createSender((Queue) args[0]), handler);
			if (name.equals("createReceiver"))
				return new QueueReceiverWrapper(args.length == 1 ? session.createReceiver((Queue) args[0])
					: session.createReceiver((Queue) args[0], (String) args[1]), handler);
			// Every other call, including commit, rollback and close, runs on the underlying
			// session without interception.
			return XAQueueConnectionFactoryWrapper.invoke(session, method, args);
		}
	}
}
