package jeus.management.enterprise.agent;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.JeusManagementException;
import jeus.management.remote.jeusmp.JeusMPConnector;
import jeus.management.remote.security.JeusSecurityClientHandler;
import jeus.security.base.Subject;
import jeus.util.HostInfo;

/**
 * The connections of this process to the MBean servers of other servers: by address (the JMXMP
 * connector of the server at that host and port), or by server name.
 */
public class MBeanServerConnectionManager2 {
	private static final MBeanServerConnectionManager2 instance = new MBeanServerConnectionManager2();

	private final Map<String, MBeanServerConnectionWrapper> connections = new HashMap<String, MBeanServerConnectionWrapper>();

	private MBeanServerConnectionManager2() {
	}

	public static MBeanServerConnectionManager2 getInstance() {
		return instance;
	}

	/**
	 * The connection to the server at the address, authenticated with the subject; an open one is
	 * shared.
	 */
	public synchronized MBeanServerConnection get(HostInfo hostInfo, Subject subject) throws IOException {
		String key = hostInfo.composeServerAddress() + "/" + (subject == null ? "" : subject.getPrincipal().getName());
		MBeanServerConnectionWrapper connection = connections.get(key);
		if (connection == null) {
			Map<String, Object> env = JMXManager.profileEnvironment();
			if (subject != null) {
				env.put(JeusSecurityClientHandler.JEUS_SUBJECT, subject);
			}
			JMXServiceURL url = nodeManagerAddress(hostInfo);
			RemoteMBeanServerConnectionInvocationHandler handler = new RemoteMBeanServerConnectionInvocationHandler(url, env);
			connection = (MBeanServerConnectionWrapper) Proxy.newProxyInstance(
					MBeanServerConnectionWrapper.class.getClassLoader(), new Class[] {MBeanServerConnectionWrapper.class},
					handler);
			connections.put(key, connection);
		}
		return connection;
	}

	/**
	 * The MBeans of the server at the address as the deployment commands take them: an
	 * MEJBUtility over its JMX manager, authenticated with the subject.
	 */
	public MEJBUtility getMEJBUtility(HostInfo hostInfo, Subject subject) throws IOException, JMXManagerException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(JmxMPMBeanServerChecker.JMXServiceURL_KEY, nodeManagerAddress(hostInfo));
		if (subject != null) {
			env.put(JeusSecurityClientHandler.JEUS_SUBJECT, subject);
		}
		return MEJBUtility.getMEJBUtility(env);
	}

	/**
	 * The address of the server's own JMX manager: of the managers its naming service publishes,
	 * the one on the port of the address (the others are its engine containers').
	 */
	private static JMXServiceURL nodeManagerAddress(HostInfo hostInfo) throws IOException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		env.put(Context.PROVIDER_URL, hostInfo.composeServerAddress());
		try {
			Context context = new InitialContext(env);
			try {
				NamingEnumeration<NameClassPair> names = context.list("mgmt/rmbs");
				while (names.hasMore()) {
					Object connector = context.lookup(JMXManager.JNDI_PREFIX + names.next().getName());
					if (connector instanceof JeusMPConnector) {
						JMXServiceURL address = ((JeusMPConnector) connector).getAddress();
						if (address.getPort() == hostInfo.getPort()) {
							return new JMXServiceURL("jmxmp", hostInfo.getHostname(), hostInfo.getPort(), address.getURLPath());
						}
					}
				}
			} finally {
				context.close();
			}
		} catch (NamingException e) {
			throw new IOException("cannot look up the JMX managers of " + hostInfo.composeServerAddress(), e);
		}
		throw new IOException("no JMX manager is published at " + hostInfo.composeServerAddress());
	}

	/** The MBean server of the named server: this process's own or a remote one. */
	public MBeanServerConnection getMBeanServerConnection(String serverName) throws JeusManagementException {
		try {
			if (serverName.equals(JMXManager.getManagerName())) {
				return JMXManager.getMbeanServer();
			}
			MBeanServerConnection connection = MEJBUtility.getMEJBUtility().getRemoteMBeanServer(serverName);
			if (connection == null) {
				throw new JeusManagementException("the MBean server of " + serverName + " is not reachable");
			}
			return connection;
		} catch (JeusManagementException e) {
			throw e;
		} catch (IOException e) {
			throw new JeusManagementException(e.getMessage(), e);
		}
	}

	public MBeanServerConnection getLocalMBeanServer() throws JMXManagerException {
		return JMXManager.getMbeanServer();
	}

	/** Closes every connection made by address. */
	public synchronized void closeAll() {
		for (MBeanServerConnectionWrapper connection : connections.values()) {
			try {
				connection.close();
			} catch (IOException e) {
				// already closed
			}
		}
		connections.clear();
	}
}
