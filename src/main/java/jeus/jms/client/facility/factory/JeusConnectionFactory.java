package jeus.jms.client.facility.factory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.JMSServerEntryFactory;
import jeus.jms.client.facility.connection.JeusConnection;
import jeus.jms.common.JMSBrokerAddress;

/**
 * Connection factory of the broker, bound in JNDI under its export name. Each connection gets its
 * own entry to one of the factory's broker addresses.
 */
public class JeusConnectionFactory implements ConnectionFactory, QueueConnectionFactory,
		TopicConnectionFactory, Serializable {

	/** Factory kinds, the same codes the connections take: any, queue only, topic only. */
	public static final int TYPE_ANY = 120;
	public static final int TYPE_QUEUE = 81;
	public static final int TYPE_TOPIC = 84;

	private String factoryName;

	protected final int type;

	private HashSet addresses;

	private int maxThread;

	private String clientID;

	private boolean fixed;

	private boolean ssl;

	private boolean cluster;

	/**
	 * A factory for the broker at one address, made by a client without a JNDI lookup.
	 */
	public JeusConnectionFactory(JMSBrokerAddress address) {
		this(null, TYPE_ANY, new HashSet(), -1, null, false, false, false);
		addresses.add(address);
	}

	public JeusConnectionFactory(String name, int type, HashSet addresses, int maxThread, String clientID,
			boolean fixed, boolean ssl, boolean cluster) {
		this.factoryName = name;
		this.type = type;
		this.addresses = addresses;
		this.maxThread = maxThread;
		this.clientID = clientID;
		this.fixed = fixed;
		this.ssl = ssl;
		this.cluster = cluster;
	}

	public Connection createConnection() throws JMSException {
		return createConnection(null, null);
	}

	public Connection createConnection(String userName, String password) throws JMSException {
		return createJeusConnection(userName, password);
	}

	public QueueConnection createQueueConnection() throws JMSException {
		return createQueueConnection(null, null);
	}

	public QueueConnection createQueueConnection(String userName, String password) throws JMSException {
		return createJeusConnection(userName, password);
	}

	public TopicConnection createTopicConnection() throws JMSException {
		return createTopicConnection(null, null);
	}

	public TopicConnection createTopicConnection(String userName, String password) throws JMSException {
		return createJeusConnection(userName, password);
	}

	/**
	 * Opens an entry to the broker, then the connection over it. If the server refuses the
	 * connection, the entry is shut down again.
	 */
	protected JeusConnection createJeusConnection(String userName, String password) throws JMSException {
		JMSServerEntry entry = JMSServerEntryFactory.createJMSServerEntry(getAddressSet(), getMaxSessionThread());
		JeusConnection connection = newConnection(entry);
		try {
			connection.createConnection(userName, password);
		} catch (JMSException e) {
			entry.shutdown();
			throw e;
		}
		return connection;
	}

	protected JeusConnection newConnection(JMSServerEntry entry) {
		return new JeusConnection(entry, clientID, fixed, type);
	}

	private Set getAddressSet() throws JMSException {
		if (addresses == null || addresses.isEmpty())
			throw new JMSException("no broker address is set for connection factory " + factoryName);
		return addresses;
	}

	public String getFactoryName() {
		return factoryName;
	}

	/**
	 * 0 (nonxa), 1 (queue) or 2 (topic), as ConnectionFactoryUtil.getTypeString reads them.
	 */
	public int getFactoryType() {
		switch (type) {
		case TYPE_QUEUE:
			return 1;
		case TYPE_TOPIC:
			return 2;
		default:
			return 0;
		}
	}

	public boolean isClusterBinding() {
		return cluster;
	}

	public HashSet getAddresses() {
		return addresses;
	}

	public String getClientID() {
		return clientID;
	}

	public boolean isFixedClientID() {
		return fixed;
	}

	public boolean isSSL() {
		return ssl;
	}

	/**
	 * The threads of each connection's pool; an unset (zero or negative) value gives the client
	 * default.
	 */
	public int getMaxSessionThread() {
		return maxThread > 0 ? maxThread : JMSServerEntry.DEFAULT_MAX_THREAD;
	}

	public String toString() {
		return new StringBuffer().append(getClass().getName()).append('[').append(factoryName)
				.append(",type=").append(getFactoryType()).append(",clientID=").append(clientID)
				.append(fixed ? "(fixed)" : "").append(",maxThread=").append(getMaxSessionThread())
				.append(",addresses=").append(addresses).append(']').toString();
	}
}
