package jeus.management.enterprise.agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;

import jeus.management.JMXManager;
import jeus.management.remote.jeusmp.JeusMPConnector;
import jeus.management.remote.security.JeusSecurityClientHandler;

/**
 * Connects the MBean server whose JMXMP connector address the environment gives under
 * JMXServiceURL_KEY (a JMXServiceURL or its string form). The client authenticates with the
 * subject of the environment, or with its java.naming.security principal and credentials.
 */
public class JmxMPMBeanServerChecker extends MBeanServerChecker {
	public static final String JMXServiceURL_KEY = "jeus.jmx.service.url";

	private final JMXServiceURL url;

	public JmxMPMBeanServerChecker(String serverName, MBeanServer server, Hashtable jndiEnv) throws IOException {
		super(serverName, server, jndiEnv);
		Object address = jndiEnv.get(JMXServiceURL_KEY);
		url = address instanceof JMXServiceURL ? (JMXServiceURL) address : new JMXServiceURL(String.valueOf(address));
	}

	public List checkNewMBeanServer() {
		if (cachedConnector.containsKey(url.toString())) {
			return Collections.EMPTY_LIST;
		}
		List list = new ArrayList();
		list.add(url.toString());
		isConnecting = true;
		return list;
	}

	protected synchronized void connectServer(String name) throws Exception {
		if (cachedConnector.containsKey(name)) {
			return;
		}
		Map<String, Object> env = JMXManager.profileEnvironment();
		Hashtable<String, Object> security = new Hashtable<String, Object>();
		if (jndiEnv.get(JeusSecurityClientHandler.JEUS_SUBJECT) != null) {
			security.put(JeusSecurityClientHandler.JEUS_SUBJECT, jndiEnv.get(JeusSecurityClientHandler.JEUS_SUBJECT));
		} else if (jndiEnv.get("java.naming.security.principal") != null) {
			security.put(JeusSecurityClientHandler.JEUS_SUBJECT_PRINCIPAL, jndiEnv.get("java.naming.security.principal"));
			security.put(JeusSecurityClientHandler.JEUS_SUBJECT_CREDENTIAL, String.valueOf(jndiEnv.get("java.naming.security.credentials")));
		}
		env.putAll(security);
		// on the one port of a server too (an address with the path of its manager)
		JMXConnector connector = new JeusMPConnector(new JMXServiceURL(name));
		connector.connect(env);
		MBeanServerConnection connection;
		try {
			connection = connector.getMBeanServerConnection();
		} catch (IOException e) {
			connector.close();
			throw e;
		}
		cachedConnector.put(name, connector);
		cachedMBeanServer.put(name, connection);
		cachedMBeanServerSet.add(connection);
	}
}
