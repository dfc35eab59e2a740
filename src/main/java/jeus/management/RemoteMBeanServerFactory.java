package jeus.management;

import java.io.IOException;
import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.management.enterprise.agent.MEJBUtility;
import jeus.util.VirtualDNS;

/**
 * Connections from a client program to the MBean servers of the nodes and engine containers.
 */
public class RemoteMBeanServerFactory {

	private RemoteMBeanServerFactory() {
	}

	/**
	 * The MBean server of one node or engine container, through the connector it publishes in
	 * the naming service of its node; the client's current subject is sent with it.
	 *
	 * @param name the node name, or the engine container name ("node_container")
	 * @param isNode whether the name is a node name
	 */
	public static MBeanServerConnection getDedicatedMBeanServer(String name, boolean isNode) throws IOException,
			NamingException {
		String node = isNode || name.lastIndexOf('_') < 0 ? name : name.substring(0, name.lastIndexOf('_'));
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		env.put(Context.PROVIDER_URL, VirtualDNS.getRealNodeName(node));
		InitialContext context = new InitialContext(env);
		try {
			JMXConnector connector = (JMXConnector) context.lookup(JMXManager.JNDI_PREFIX + name);
			connector.connect();
			return connector.getMBeanServerConnection();
		} finally {
			context.close();
		}
	}

	/**
	 * The MBean servers of the nodes the named host reaches, as one connection, for the given
	 * user.
	 */
	public static MBeanServerConnection getMBeanServer(String hostName, String userName, String password)
			throws JMXManagerException {
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
		env.put(Context.PROVIDER_URL, hostName);
		env.put(Context.SECURITY_PRINCIPAL, userName);
		env.put(Context.SECURITY_CREDENTIALS, password);
		return MEJBUtility.getMEJBUtility(env);
	}
}
