/*
 * Wraps a vendor's topic connection factory so that its connections are handed out under the
 * wrapper's export name. The inherited isLocalTransaction flag is checked on each call to decide
 * whether createTopicConnection and createConnection go to the vendor's plain
 * createTopicConnection or to its createXATopicConnection. The XA methods always go to
 * createXATopicConnection. The delegate is fixed at construction: it is either given directly or
 * rebuilt from a Reference.
 */
package jeus.jms.wrapper;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnection;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;
import javax.naming.Reference;

/**
 *
 * The wrapper of an external provider's topic connection factory. Its connections are the
 * vendor's: XA connections from an XA factory, plain ones from a local-transaction factory.
 *
 */
public class XATopicConnectionFactoryWrapper extends ConnectionFactoryWrapper
	implements TopicConnectionFactory, XATopicConnectionFactory
{
	/**
	 * Typed Object so that one field can hold either factory kind. Each method casts it to the
	 * interface it needs, so a factory that lacks that interface fails with ClassCastException
	 * when the method is called.
	 */
	private final Object delegate;

	/**
	 * Rebuilds the vendor factory from the reference made by getReference.
	 */
	public XATopicConnectionFactoryWrapper(Reference ref, String exportName, boolean isLocalTransaction,
		int resourceType, String vendor) throws JMSException
	{
		super(ref, exportName, isLocalTransaction, resourceType, vendor);
		// The superclass is built first from the reference, then the vendor factory is recovered
		// from the reference and export name by the inherited getFactoryFromReference.
		delegate = getFactoryFromReference(ref, exportName);
	}

	public XATopicConnectionFactoryWrapper(Object factory, String exportName, boolean isLocalTransaction,
		int resourceType, String vendor)
	{
		// A factory given directly has no reference, so null goes to the superclass.
		super(null, exportName, isLocalTransaction, resourceType, vendor);
		delegate = factory;
	}

	public Object getDelegate()
	{
		return delegate;
	}

	public TopicConnection createTopicConnection() throws JMSException
	{
		// Returning an XA connection here type-checks because XATopicConnection extends
		// TopicConnection.
		return isLocalTransaction ? ((TopicConnectionFactory) delegate).createTopicConnection()
			: ((XATopicConnectionFactory) delegate).createXATopicConnection();
	}

	public TopicConnection createTopicConnection(String userName, String password) throws JMSException
	{
		return isLocalTransaction ? ((TopicConnectionFactory) delegate).createTopicConnection(userName, password)
			: ((XATopicConnectionFactory) delegate).createXATopicConnection(userName, password);
	}

	public Connection createConnection() throws JMSException
	{
		// Routes through createTopicConnection so that the local or XA choice is made in one place
		// for both entry points.
		return createTopicConnection();
	}

	public Connection createConnection(String userName, String password) throws JMSException
	{
		return createTopicConnection(userName, password);
	}

	public XATopicConnection createXATopicConnection() throws JMSException
	{
		// Unlike createTopicConnection, this does not look at isLocalTransaction.
		return ((XATopicConnectionFactory) delegate).createXATopicConnection();
	}

	public XATopicConnection createXATopicConnection(String userName, String password) throws JMSException
	{
		return ((XATopicConnectionFactory) delegate).createXATopicConnection(userName, password);
	}

	public XAConnection createXAConnection() throws JMSException
	{
		return createXATopicConnection();
	}

	public XAConnection createXAConnection(String userName, String password) throws JMSException
	{
		return createXATopicConnection(userName, password);
	}

	public String toString()
	{
		return "XATopicConnectionFactoryWrapper[" + exportName + ", " + delegate + "]";
	}
}
