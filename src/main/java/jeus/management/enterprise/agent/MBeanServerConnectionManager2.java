package jeus.management.enterprise.agent;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXServiceURL;

import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.JeusManagementException;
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
			JMXServiceURL url = new JMXServiceURL("jmxmp", hostInfo.getHostname(), hostInfo.getPort());
			RemoteMBeanServerConnectionInvocationHandler handler = new RemoteMBeanServerConnectionInvocationHandler(url, env);
			connection = (MBeanServerConnectionWrapper) Proxy.newProxyInstance(
					MBeanServerConnectionWrapper.class.getClassLoader(), new Class[] {MBeanServerConnectionWrapper.class},
					handler);
			connections.put(key, connection);
		}
		return connection;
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
