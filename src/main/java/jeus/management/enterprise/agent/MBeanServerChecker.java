package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import jeus.management.JeusManagementException;
import jeus.security.base.Subject;
import jeus.util.logging.JeusLogger;

/**
 * Finds the MBean servers of the other nodes and containers and keeps a connection to each. The
 * subclasses decide where the servers are found (JNDI, a connector address, the domain's group
 * membership) and how one is connected.
 */
public abstract class MBeanServerChecker {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.management");

	/** The name of this process's own manager, whose server is not connected remotely. */
	protected final String serverName;
	/** The MBean server of this process, null in a client. */
	protected final MBeanServer server;
	/** A copy of the naming environment the checker was made with. */
	protected final Hashtable jndiEnv;
	protected final Subject loginInfo;

	/** Set while new servers are being connected; other callers wait meanwhile. */
	protected volatile boolean isConnecting;

	protected final Map<String, JMXConnector> cachedConnector = Collections.synchronizedMap(new HashMap<String, JMXConnector>());
	protected final Map<String, MBeanServerConnection> cachedMBeanServer = Collections.synchronizedMap(new HashMap<String, MBeanServerConnection>());
	protected final Map<String, MBeanServerConnection> cachedConnections = Collections.synchronizedMap(new HashMap<String, MBeanServerConnection>());
	protected final Set<MBeanServerConnection> cachedMBeanServerSet = Collections.synchronizedSet(new HashSet<MBeanServerConnection>());

	public MBeanServerChecker(String serverName, MBeanServer server, Hashtable jndiEnv) {
		this(serverName, server, null, jndiEnv);
	}

	public MBeanServerChecker(String serverName, MBeanServer server, Subject subject, Hashtable jndiEnv) {
		this.serverName = serverName;
		this.server = server;
		this.loginInfo = subject;
		this.jndiEnv = jndiEnv == null ? new Hashtable() : new Hashtable(jndiEnv);
	}

	/** The names of the servers found that are not connected yet. */
	public abstract List checkNewMBeanServer();

	/** Connects the named server and caches its connection. */
	protected abstract void connectServer(String name) throws Exception;

	/**
	 * The connections of every server found so far; new servers are connected first. A server
	 * that cannot be connected is left out and tried again on the next call.
	 */
	public Set getRemoteMBeanServers() {
		List names = checkNewMBeanServer();
		try {
			for (Iterator it = names.iterator(); it.hasNext();) {
				String name = (String) it.next();
				try {
					connectServer(name);
				} catch (Exception e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "cannot connect the MBean server " + name, e);
					}
				}
			}
		} finally {
			isConnecting = false;
			synchronized (this) {
				notifyAll();
			}
		}
		return cachedMBeanServerSet;
	}

	/** The names of the connected servers. */
	public String[] getRemoteMBeanServerNames() {
		getRemoteMBeanServers();
		synchronized (cachedMBeanServer) {
			List<String> names = new ArrayList<String>(cachedMBeanServer.keySet());
			Collections.sort(names);
			return names.toArray(new String[names.size()]);
		}
	}

	/** The connection of the named server, connecting it when it is not yet. */
	public MBeanServerConnection getRemoteMBeanServer(String name) throws IOException {
		MBeanServerConnection connection = cachedMBeanServer.get(name);
		if (connection == null) {
			try {
				connectServer(name);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw (IOException) new IOException("cannot connect the MBean server " + name).initCause(e);
			}
			connection = cachedMBeanServer.get(name);
		}
		return connection;
	}

	/** The cached connection of a server found through the domain, or null. */
	protected MBeanServerConnection getWrapper(String name) throws JeusManagementException {
		MBeanServerConnection connection = cachedConnections.get(name);
		if (connection == null) {
			try {
				connectServer(name);
			} catch (Exception e) {
				throw new JeusManagementException("cannot connect the MBean server " + name, e);
			}
			connection = cachedConnections.get(name);
		}
		return connection;
	}

	/** Forgets a server whose connection failed, so it is connected again when found. */
	public void removeMBeanServer(String name) {
		JMXConnector connector = cachedConnector.remove(name);
		MBeanServerConnection connection = cachedMBeanServer.remove(name);
		cachedConnections.remove(name);
		if (connection != null) {
			cachedMBeanServerSet.remove(connection);
		}
		close(name, connector);
	}

	/** Closes every connection. */
	public void close() {
		String[] names;
		synchronized (cachedConnector) {
			names = cachedConnector.keySet().toArray(new String[0]);
		}
		for (String name : names) {
			removeMBeanServer(name);
		}
		cachedMBeanServer.clear();
		cachedConnections.clear();
		cachedMBeanServerSet.clear();
	}

	private void close(String name, JMXConnector connector) {
		if (connector != null) {
			try {
				connector.close();
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "cannot close the connector of " + name, e);
				}
			}
		}
	}
}
