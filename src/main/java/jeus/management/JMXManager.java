package jeus.management;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.loading.MLet;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;
import javax.management.remote.generic.GenericConnectorServer;
import javax.management.remote.generic.MessageConnectionServer;
import javax.management.remote.jmxmp.JMXMPConnectorServer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.remote.generic.JeusObjectWrapping;
import jeus.management.remote.jeusmp.JeusMPConnector;
import jeus.management.snmp.agent.SnmpAgentImpl;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.server.JeusServerException;
import jeus.server.service.SnmpAgentService;
import jeus.transport.unification.UnifiedTransportServer;
import jeus.util.logging.JeusLogger;
import jeus.util.properties.JeusNetProperties;
import jeus.util.properties.JeusNetPropertyValues;

/**
 * The JMX manager of this process (a node or an engine container). It holds the MBean server in
 * which the managed objects of the process are registered, exports it through a JMXMP connector
 * that authenticates clients with the JEUS security profile, publishes the connector in JNDI
 * under "mgmt/rmbs/&lt;name&gt;" and runs the SNMP agent when one is configured.
 */
public class JMXManager {
	/** The JMX domain of every JEUS managed object. */
	public static final String SYSTEM_DOMAIN = "JEUS";

	/** The JNDI context under which each JMX manager publishes its connector. */
	public static final String JNDI_PREFIX = "mgmt/rmbs/";

	/** The JMXMP profile that authenticates a client with its JEUS subject. */
	public static final String JEUS_PROFILE = "JEUS/PLAIN";

	public static final String PROFILE_PROVIDER_PACKAGES = "jeus.management.remote.profile";

	/** URL path prefix of the connector on the shared JEUS base port. */
	public static final String URL_PATH_PREFIX = "/JEUSMP_";

	private static final String ONE_SOCKET_SERVER = "jeus.management.remote.jeusmp.OneSocketNonblockingConnectionServer";

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.management");

	private static MBeanServer mbeanServer;
	private static String managerName;
	private static boolean isNode;
	private static JMXManagerDescriptor descriptor;

	private static final Map<String, JMXConnectorServer> connectorServers = new HashMap<String, JMXConnectorServer>();
	private static SnmpAgentImpl snmpAgent;
	private static SnmpAgentService snmpAgentService;

	private JMXManager() {
	}

	/**
	 * Prepares the MBean server of this process and registers the MBeans of the configured mlet
	 * files.
	 *
	 * @param desc the jmx-manager settings, may be null
	 * @param name the name of this manager: the node name or the engine container name
	 * @param node whether this process is a node (true) or an engine container (false)
	 */
	public static synchronized void init(JMXManagerDescriptor desc, String name, boolean node) throws IOException {
		descriptor = desc;
		managerName = name;
		isNode = node;
		if (mbeanServer == null) {
			mbeanServer = ManagementFactory.getPlatformMBeanServer();
		}
		if (desc != null && desc.getMletFileURLs() != null) {
			for (Iterator it = desc.getMletFileURLs().iterator(); it.hasNext();) {
				String url = String.valueOf(it.next());
				try {
					MLet mlet = new MLet();
					mbeanServer.registerMBean(mlet, new ObjectName(SYSTEM_DOMAIN + ":type=MLet,name=" + ObjectName.quote(url)));
					for (Object created : mlet.getMBeansFromURL(url)) {
						if (created instanceof Throwable) {
							throw (Throwable) created;
						}
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "registered " + ((ObjectInstance) created).getObjectName() + " from " + url);
						}
					}
				} catch (Throwable t) {
					logger.log(Level.WARNING, "problem during registering MBeans from [" + url + "]", t);
				}
			}
		}
	}

	/**
	 * The MBean server of this process. It is the platform MBean server, taken on first use if
	 * init has not run yet.
	 */
	public static synchronized MBeanServer getMbeanServer() throws JMXManagerException {
		if (mbeanServer == null) {
			try {
				mbeanServer = ManagementFactory.getPlatformMBeanServer();
			} catch (RuntimeException e) {
				throw new JMXManagerException("cannot create the MBean server", e);
			}
		}
		return mbeanServer;
	}

	/** Whether init has run, so MBeans of this process can be registered now. */
	public static synchronized boolean isReady() {
		return mbeanServer != null && managerName != null;
	}

	/** The name of this manager (node or engine container name), null before init. */
	public static synchronized String getManagerName() {
		return managerName;
	}

	public static synchronized boolean isNode() {
		return isNode;
	}

	/** Exports the MBean server of this process under the manager name given to init. */
	public static void exportJMXManager() throws JMXManagerException {
		exportJMXManager(getManagerName(), !isNode());
	}

	/**
	 * Exports the MBean server of this process through a JMXMP connector named after the given
	 * manager and publishes the connector in JNDI. On the JEUS base port the connector listens
	 * under the URL path "/JEUSMP_&lt;name&gt;" when the socket dispatcher of this process runs;
	 * otherwise it listens on a port of its own (jeus.jmxmp.port, 0 for any free port).
	 *
	 * @return the address of the connector
	 */
	public static JMXServiceURL exportJMXManager(String name, boolean isContainer) throws JMXManagerException {
		synchronized (connectorServers) {
			JMXConnectorServer server = connectorServers.get(name);
			if (server != null) {
				return server.getAddress();
			}
			try {
				Map<String, Object> env = profileEnvironment();
				// by address: a node name that is not a host name (jeus.net.hostname) is reachable only there
				String host = System.getProperty("jeus.jmxmp.host", JeusNetPropertyValues.LOCAL_HOSTADDRESS);
				// a server of a domain takes the connections on the port of its base listener
				UnifiedTransportServer listener = UnifiedTransportServer.getFirstServer();
				JMXServiceURL url = new JMXServiceURL("jmxmp", host, listener != null ? listener.getPort() : JeusNetProperties.JEUS_BASE_PORT,
						URL_PATH_PREFIX + name);
				MessageConnectionServer oneSocket = oneSocketServer(url, env);
				if (oneSocket != null) {
					env.put(GenericConnectorServer.MESSAGE_CONNECTION_SERVER, oneSocket);
				} else {
					url = new JMXServiceURL("jmxmp", host, Integer.getInteger("jeus.jmxmp.port", 0).intValue());
				}
				server = new JMXMPConnectorServer(url, env, getMbeanServer());
				server.setMBeanServerForwarder(subjectForwarder());
				server.start();
				connectorServers.put(name, server);
				if (logger.isLoggable(Level.CONFIG)) {
					logger.log(Level.CONFIG, "JMXManager " + name + " is exported at " + server.getAddress());
				}
				bind(name, server.getAddress());
				return server.getAddress();
			} catch (IOException e) {
				throw new JMXManagerException("fail to export JMXManager " + name, e);
			}
		}
	}

	/**
	 * Runs each request of a remote client as the JEUS subject its connection was authenticated
	 * with (JeusSecurityServerHandler hands it on in the JAAS subject of the connection), so the
	 * permission checks of the MBeans see that subject.
	 */
	private static MBeanServerForwarder subjectForwarder() {
		return (MBeanServerForwarder) Proxy.newProxyInstance(MBeanServerForwarder.class.getClassLoader(),
				new Class[] {MBeanServerForwarder.class}, new InvocationHandler() {
					private MBeanServer target;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("setMBeanServer")) {
							target = (MBeanServer) args[0];
							return null;
						} else if (method.getName().equals("getMBeanServer")) {
							return target;
						}
						javax.security.auth.Subject connection = javax.security.auth.Subject.getSubject(AccessController.getContext());
						Set<Subject> subjects = connection == null ? null : connection.getPrivateCredentials(Subject.class);
						boolean login = subjects != null && !subjects.isEmpty();
						if (login) {
							LoginService.login(subjects.iterator().next(), true);
						}
						try {
							return method.invoke(target, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						} finally {
							if (login) {
								LoginService.logout();
							}
						}
					}
				});
	}

	/**
	 * The server of JMXMP connections that come in through the socket dispatcher on the JEUS base
	 * port (or the base listener of a server of a domain), under the URL path of the address; null
	 * when neither runs in this process. The dispatcher belongs to the server processes, so it is
	 * looked up by name.
	 */
	private static MessageConnectionServer oneSocketServer(JMXServiceURL url, Map env) {
		try {
			if (Class.forName("jeus.util.net.JeusSocketDispatcher").getField("instance").get(null) == null
					&& UnifiedTransportServer.getFirstServer() == null) {
				return null;
			}
			return (MessageConnectionServer) Class.forName(ONE_SOCKET_SERVER)
					.getConstructor(JMXServiceURL.class, Map.class).newInstance(url, env);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (Exception e) {
			logger.log(Level.WARNING, "cannot listen on the base port for " + url, e);
			return null;
		}
	}

	/** Withdraws the connector that exportJMXManager started for this process. */
	public static void unexportJMXManager() throws JMXManagerException {
		unexportJMXManager(getManagerName());
	}

	public static void unexportJMXManager(String name) throws JMXManagerException {
		JMXConnectorServer server;
		synchronized (connectorServers) {
			server = connectorServers.remove(name);
		}
		if (server == null) {
			return;
		}
		unbind(name);
		try {
			server.stop();
		} catch (IOException e) {
			throw new JMXManagerException("fail to unexport JMXManager " + name, e);
		}
	}

	/** The address of the connector exported under the given name, or null. */
	public static JMXServiceURL getConnectorAddress(String name) {
		synchronized (connectorServers) {
			JMXConnectorServer server = connectorServers.get(name);
			return server == null ? null : server.getAddress();
		}
	}

	/**
	 * The environment a JMXMP connector (client or server) needs to use the JEUS security
	 * profile.
	 */
	public static Map<String, Object> profileEnvironment() {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("jmx.remote.profiles", JEUS_PROFILE);
		env.put("jmx.remote.profile.provider.pkgs", PROFILE_PROVIDER_PACKAGES);
		env.put("jmx.remote.server.address.wildcard", String.valueOf(true));
		env.put("jmx.remote.object.wrapping", new JeusObjectWrapping());
		return env;
	}

	private static void bind(String name, JMXServiceURL address) {
		try {
			Context ctx = new InitialContext();
			JMXConnector stub = new JeusMPConnector(address);
			ctx.rebind(JNDI_PREFIX + name, stub);
		} catch (NamingException e) {
			// No naming server is reachable (a tool or test process): the connector is used
			// through its address only.
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "cannot bind " + JNDI_PREFIX + name, e);
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "cannot make the connector stub for " + address, e);
		}
	}

	private static void unbind(String name) {
		try {
			new InitialContext().unbind(JNDI_PREFIX + name);
		} catch (NamingException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "cannot unbind " + JNDI_PREFIX + name, e);
			}
		}
	}

	/**
	 * Starts the SNMP agent when the settings give it a port, and registers its MBean under the
	 * node or container MBean.
	 *
	 * @return the name of the SNMP agent MBean, or null when no agent runs
	 */
	public static ObjectName exportSNMPAdaptor(JMXManagerDescriptor desc, boolean isContainer, String name) {
		return exportSNMPAdaptor(desc, name, JMXUtility.nodeObjectName);
	}

	public static synchronized ObjectName exportSNMPAdaptor(JMXManagerDescriptor desc, String name, ObjectName parent) {
		if (snmpAgentService != null) {
			return snmpAgentService.getObjectName();
		}
		if (desc == null || desc.getSNMPAdaptorPort() <= 0) {
			return null;
		}
		SnmpAgentImpl agent = null;
		try {
			agent = new SnmpAgentImpl(name, desc);
			agent.start();
			snmpAgent = agent;
			snmpAgentService = (SnmpAgentService) SnmpAgentService.createMBean(name, parent, agent);
			return snmpAgentService.getObjectName();
		} catch (Exception e) {
			logger.log(Level.WARNING, "fail to start the SNMP agent of " + name, e);
			if (agent != null) {
				agent.stop();
			}
			snmpAgent = null;
			return null;
		}
	}

	public static synchronized void unexportSNMPAdaptor() {
		if (snmpAgentService != null) {
			snmpAgentService.destroyMBean();
			snmpAgentService = null;
		}
		if (snmpAgent != null) {
			snmpAgent.stop();
			snmpAgent = null;
		}
	}

	/** Stops every connector and the SNMP agent of this process. */
	public static void stop() throws JeusServerException {
		String[] names;
		synchronized (connectorServers) {
			names = connectorServers.keySet().toArray(new String[0]);
		}
		for (String name : names) {
			try {
				unexportJMXManager(name);
			} catch (JMXManagerException e) {
				logger.log(Level.WARNING, "jmx manager stop failed", e);
			}
		}
		unexportSNMPAdaptor();
	}
}
