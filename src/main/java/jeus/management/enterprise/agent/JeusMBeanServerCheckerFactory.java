package jeus.management.enterprise.agent;

import java.util.Hashtable;

import javax.management.MBeanServer;

import jeus.management.JMXManagerException;

public class JeusMBeanServerCheckerFactory extends DefaultMBeanServerCheckerFactory {

    /**
     * Creates the MBeanServerChecker for the given environment.
     *
     * @param serverName
     * @param server
     * @param jndiEnv
     * @return
     * @throws jeus.management.JMXManagerException
     *
     */
    public MBeanServerChecker createMBeanServerChecker(String serverName, MBeanServer server, Hashtable jndiEnv) throws JMXManagerException {
        try {
            // if JMXServiceURL was provided by jmx manager,
            if (jndiEnv.containsKey(JmxMPMBeanServerChecker.JMXServiceURL_KEY)) {
                return super.createMBeanServerChecker(serverName, server, jndiEnv);
            } else {
                return new JNDIMBeanServerChecker(serverName, server, jndiEnv);
            }
        } catch (Exception ex) {
            throw new JMXManagerException("Exception occurred during initializing MBeanServerConnection", ex);
        }
    }

}
