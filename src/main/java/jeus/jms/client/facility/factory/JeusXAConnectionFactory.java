/*
 * Builds XA connections by overriding newConnection, the hook that the base class's
 * createJeusConnection calls after opening the broker entry. Every connection this factory makes,
 * plain or XA, comes from that override. The createXA methods cast the result of that same path,
 * and getFactoryType shifts the base codes into the XA range.
 */
package jeus.jms.client.facility.factory;

import java.util.HashSet;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.jms.XAQueueConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.client.facility.connection.JeusXAConnection;

/**
 * Connection factory whose connections are XA connections, which also serve as plain ones.
 */
public class JeusXAConnectionFactory extends JeusConnectionFactory implements XAConnectionFactory,
		XAQueueConnectionFactory, XATopicConnectionFactory {

	public JeusXAConnectionFactory(String name, int type, HashSet addresses, int maxThread, String clientID,
			boolean fixed, boolean ssl, boolean cluster) {
		super(name, type, addresses, maxThread, clientID, fixed, ssl, cluster);
	}

	protected JeusConnection newConnection(JMSServerEntry entry) {
		// Reads the client ID through getters because those fields are private to the base class,
		// while type is protected and read directly.
		return new JeusXAConnection(entry, getClientID(), isFixedClientID(), type);
	}

	public XAConnection createXAConnection() throws JMSException {
		return createXAConnection(null, null);
	}

	public XAConnection createXAConnection(String userName, String password) throws JMSException {
		// This cast depends on newConnection above returning a JeusXAConnection; a subclass
		// overriding newConnection must keep that, or this call fails.
		return (XAConnection) createJeusConnection(userName, password);
	}

	public XAQueueConnection createXAQueueConnection() throws JMSException {
		return createXAQueueConnection(null, null);
	}

	public XAQueueConnection createXAQueueConnection(String userName, String password) throws JMSException {
		return (XAQueueConnection) createJeusConnection(userName, password);
	}

	public XATopicConnection createXATopicConnection() throws JMSException {
		return createXATopicConnection(null, null);
	}

	public XATopicConnection createXATopicConnection(String userName, String password) throws JMSException {
		return (XATopicConnection) createJeusConnection(userName, password);
	}

	/**
	 * 3 (xa), 4 (xaqueue) or 5 (xatopic).
	 */
	public int getFactoryType() {
		// Shifts the base code by three. A queue factory gives 1 + 3 = 4, a topic factory 2 + 3 =
		// 5, and any other type 0 + 3 = 3.
		return super.getFactoryType() + 3;
	}
}
