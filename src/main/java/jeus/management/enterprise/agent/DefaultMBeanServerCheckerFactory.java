package jeus.management.enterprise.agent;

import java.util.Hashtable;

import javax.management.MBeanServer;

import jeus.management.JMXManagerException;

/**
 * Makes the checker that connects the MBean server at the connector address the environment
 * gives (JmxMPMBeanServerChecker.JMXServiceURL_KEY).
 */
public class DefaultMBeanServerCheckerFactory {

	public MBeanServerChecker createMBeanServerChecker(String serverName, MBeanServer server, Hashtable jndiEnv)
			throws JMXManagerException {
		try {
			return new JmxMPMBeanServerChecker(serverName, server, jndiEnv);
		} catch (Exception e) {
			throw new JMXManagerException("Exception occurred during initializing MBeanServerConnection", e);
		}
	}
}
