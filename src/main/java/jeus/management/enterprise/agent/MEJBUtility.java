package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.util.logging.JeusLogger;

/**
 * One MBean server connection over the MBean servers of every node and engine container that can
 * be reached: queries are answered by all of them, and an operation on an MBean goes to the
 * server that holds it (the one named by its JMXManager key, or the one it is registered in).
 * <p>
 * getMEJBUtility() gives the connection of a server process: its own MBean server and the servers
 * published in its naming service. getMEJBUtility(env) gives a client's: the servers published in
 * the naming service the environment names, or the one at the connector address it gives under
 * JmxMPMBeanServerChecker.JMXServiceURL_KEY.
 */
public class MEJBUtility implements MBeanServerConnection {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.management");

	private static MEJBUtility localInstance;

	private final String serverName;
	private final MBeanServer localServer;
	private final MBeanServerChecker checker;
	private volatile boolean closed;

	private MEJBUtility(String serverName, MBeanServer localServer, MBeanServerChecker checker) {
		this.serverName = serverName;
		this.localServer = localServer;
		this.checker = checker;
	}

	/**
	 * The connection of this server process. When no naming service is reachable it covers the
	 * MBean server of this process only.
	 */
	public static synchronized MEJBUtility getMEJBUtility() throws JMXManagerException {
		if (localInstance == null || localInstance.closed) {
			String name = JMXManager.getManagerName();
			MBeanServer server = JMXManager.getMbeanServer();
			MBeanServerChecker checker = null;
			try {
				checker = new JeusMBeanServerCheckerFactory().createMBeanServerChecker(name, server, new Hashtable());
			} catch (JMXManagerException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "no naming service: the MBean server of " + name + " is used alone", e);
				}
			}
			localInstance = new MEJBUtility(name, server, checker);
		}
		return localInstance;
	}

	/** A client connection over the MBean servers the environment leads to. */
	public static MEJBUtility getMEJBUtility(Hashtable env) throws JMXManagerException {
		return getMEJBUtility(null, null, env);
	}

	/**
	 * @param serverName the name of the local manager, whose server is not connected remotely
	 * @param server the local MBean server, or null in a client
	 * @param env the naming environment, or the connector address
	 */
	public static MEJBUtility getMEJBUtility(String serverName, MBeanServer server, Hashtable env)
			throws JMXManagerException {
		MBeanServerChecker checker = new JeusMBeanServerCheckerFactory().createMBeanServerChecker(serverName, server,
				env == null ? new Hashtable() : env);
		MEJBUtility utility = new MEJBUtility(serverName, server, checker);
		// A client without any reachable server fails here rather than on its first call.
		if (server == null && utility.getRemoteConnections().isEmpty()) {
			utility.closeConnection();
			throw new JMXManagerException("no MBean server is reachable with " + env);
		}
		return utility;
	}

	/**
	 * Whether the named node is a member of the cluster of this node; true where this process
	 * is not a node manager.
	 */
	public static boolean isInCluster(String nodeName) {
		try {
			MBeanServer server = JMXManager.getMbeanServer();
			ObjectName manager = JMXUtility.queryJeusManager(server, JMXManager.getManagerName());
			if (manager == null) {
				return true;
			}
			return ((Boolean) server.invoke(manager, "isInCluster", new Object[] {nodeName},
					new String[] {String.class.getName()})).booleanValue();
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "cannot ask the node manager about " + nodeName, e);
			}
			return true;
		}
	}

	/**
	 * The names of the remote MBean servers connected.
	 *
	 * @param refresh whether to look for new servers first
	 */
	public String[] getRemoteMBeanServerNames(boolean refresh) throws IOException {
		checkClosed();
		if (checker == null) {
			return new String[0];
		}
		if (refresh) {
			return checker.getRemoteMBeanServerNames();
		}
		synchronized (checker.cachedMBeanServer) {
			return checker.cachedMBeanServer.keySet().toArray(new String[0]);
		}
	}

	/** The connection of the named remote MBean server. */
	public MBeanServerConnection getRemoteMBeanServer(String name) throws IOException {
		checkClosed();
		if (checker == null) {
			return null;
		}
		return checker.getRemoteMBeanServer(name);
	}

	/** Closes the connections to the remote servers; this object cannot be used afterwards. */
	public void closeConnection() {
		closed = true;
		if (checker != null) {
			checker.close();
		}
	}

	private void checkClosed() throws MBSCAlreadyClosedException {
		if (closed) {
			throw new MBSCAlreadyClosedException("this MEJBUtility is already closed");
		}
	}

	private List<MBeanServerConnection> getRemoteConnections() {
		List<MBeanServerConnection> list = new ArrayList<MBeanServerConnection>();
		if (checker != null) {
			Set set = checker.getRemoteMBeanServers();
			synchronized (set) {
				list.addAll(set);
			}
		}
		return list;
	}

	/** All the servers: the local one first. */
	private List<MBeanServerConnection> getConnections() throws IOException {
		checkClosed();
		List<MBeanServerConnection> list = new ArrayList<MBeanServerConnection>();
		if (localServer != null) {
			list.add(localServer);
		}
		list.addAll(getRemoteConnections());
		return list;
	}

	/**
	 * The server that holds the MBean: the local one, the one its JMXManager key names, or any
	 * remote one it is registered in; null when none.
	 */
	private MBeanServerConnection find(ObjectName name) throws IOException {
		checkClosed();
		if (localServer != null && localServer.isRegistered(name)) {
			return localServer;
		}
		String manager = name.getKeyProperty(JMXUtility.JMX_MANAGER);
		if (manager != null && checker != null && !manager.equals(serverName)) {
			try {
				MBeanServerConnection connection = checker.getRemoteMBeanServer(manager);
				if (connection != null && connection.isRegistered(name)) {
					return connection;
				}
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "cannot reach the MBean server " + manager, e);
				}
			}
		}
		for (MBeanServerConnection connection : getRemoteConnections()) {
			try {
				if (connection.isRegistered(name)) {
					return connection;
				}
			} catch (IOException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "cannot reach an MBean server", e);
				}
			}
		}
		return null;
	}

	private MBeanServerConnection route(ObjectName name) throws IOException, InstanceNotFoundException {
		MBeanServerConnection connection = find(name);
		if (connection == null) {
			throw new InstanceNotFoundException(String.valueOf(name));
		}
		return connection;
	}

	/** Where a new MBean goes: the server its JMXManager key names, else the local one. */
	private MBeanServerConnection target(ObjectName name) throws IOException {
		checkClosed();
		String manager = name == null ? null : name.getKeyProperty(JMXUtility.JMX_MANAGER);
		if (manager != null && !manager.equals(serverName) && checker != null) {
			MBeanServerConnection connection = checker.getRemoteMBeanServer(manager);
			if (connection != null) {
				return connection;
			}
		}
		if (localServer != null) {
			return localServer;
		}
		List<MBeanServerConnection> remote = getRemoteConnections();
		if (remote.isEmpty()) {
			throw new IOException("no MBean server is reachable");
		}
		return remote.get(0);
	}

	// ---- MBeanServerConnection

	public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
			InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException,
			IOException {
		return target(name).createMBean(className, name);
	}

	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
			throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException, InstanceNotFoundException, IOException {
		return target(name).createMBean(className, name, loaderName);
	}

	public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
			throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
			NotCompliantMBeanException, IOException {
		return target(name).createMBean(className, name, params, signature);
	}

	public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params,
			String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
			MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException {
		return target(name).createMBean(className, name, loaderName, params, signature);
	}

	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException,
			IOException {
		route(name).unregisterMBean(name);
	}

	public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException, IOException {
		return route(name).getObjectInstance(name);
	}

	public Set queryMBeans(ObjectName name, QueryExp query) throws IOException {
		Set result = new LinkedHashSet();
		for (MBeanServerConnection connection : getConnections()) {
			result.addAll(connection.queryMBeans(name, query));
		}
		return result;
	}

	public Set queryNames(ObjectName name, QueryExp query) throws IOException {
		Set result = new LinkedHashSet();
		for (MBeanServerConnection connection : getConnections()) {
			result.addAll(connection.queryNames(name, query));
		}
		return result;
	}

	public boolean isRegistered(ObjectName name) throws IOException {
		return find(name) != null;
	}

	public Integer getMBeanCount() throws IOException {
		int count = 0;
		for (MBeanServerConnection connection : getConnections()) {
			count += connection.getMBeanCount().intValue();
		}
		return Integer.valueOf(count);
	}

	public Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException, IOException {
		return route(name).getAttribute(name, attribute);
	}

	public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException,
			ReflectionException, IOException {
		return route(name).getAttributes(name, attributes);
	}

	public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
			AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException,
			IOException {
		route(name).setAttribute(name, attribute);
	}

	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException,
			ReflectionException, IOException {
		return route(name).setAttributes(name, attributes);
	}

	public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {
		return route(name).invoke(name, operationName, params, signature);
	}

	public String getDefaultDomain() throws IOException {
		return JMXManager.SYSTEM_DOMAIN;
	}

	public String[] getDomains() throws IOException {
		Set<String> domains = new LinkedHashSet<String>();
		for (MBeanServerConnection connection : getConnections()) {
			for (String domain : connection.getDomains()) {
				domains.add(domain);
			}
		}
		return domains.toArray(new String[domains.size()]);
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, IOException {
		route(name).addNotificationListener(name, listener, filter, handback);
	}

	public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, IOException {
		route(name).addNotificationListener(name, listener, filter, handback);
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException,
			ListenerNotFoundException, IOException {
		route(name).removeNotificationListener(name, listener);
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, ListenerNotFoundException, IOException {
		route(name).removeNotificationListener(name, listener, filter, handback);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException, IOException {
		route(name).removeNotificationListener(name, listener);
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException, ListenerNotFoundException, IOException {
		route(name).removeNotificationListener(name, listener, filter, handback);
	}

	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException,
			ReflectionException, IOException {
		return route(name).getMBeanInfo(name);
	}

	public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException, IOException {
		return route(name).isInstanceOf(name, className);
	}

	public String toString() {
		return "MEJBUtility[" + (serverName != null ? serverName : "client") + "]";
	}
}
