package jeus.tool.monitorapi.util;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;

import jeus.management.enterprise.agent.MEJBUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Monitor;

/**
 * Provides convenience methods for obtaining MBean server connections.
 */
public class JMXConnectorFactory {
	/**
	 * One cached connection per node name, shared across the whole JVM. Hashtable synchronizes
	 * each single get and put.
	 */
	private static Hashtable mbeanServerConnectionMap = new Hashtable();
	
	/**
	 * Returns the MBean server connection for the given node, creating and
	 * caching it on first use.
	 *
	 * @param nodename The node used as the naming provider URL.
	 * @return  The connection for the node.
	 */
	public static MBeanServerConnection getJMXConnector(String nodename) {
		// A null nodename throws NullPointerException from this lookup.
		MBeanServerConnection connection = (MBeanServerConnection)mbeanServerConnectionMap.get(nodename);
		
		// Only a successful creation is cached, so a failed attempt is tried again on the next
		// call.
		if(connection == null) {
			try {
				Hashtable env = new Hashtable();
				env.put("java.naming.factory.initial","jeus.jndi.JNSContextFactory");
				env.put("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
				// The node name itself serves as the JNDI provider URL.
				env.put("java.naming.provider.url", nodename);
				connection = MEJBUtility.getMEJBUtility(env);

				mbeanServerConnectionMap.put(nodename, connection);
			} catch(Exception ex) {
				throw new JeusRuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Monitor._5));
			}
		}
		
		return connection;
	}
}
