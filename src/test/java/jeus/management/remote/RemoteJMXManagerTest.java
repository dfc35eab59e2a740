/*
 * Checks that the MBeans of one process can be read from outside, over the exported JMXMP
 * connector with the JEUS security profile. The test installs a security configuration copied to a
 * temporary directory, initializes the JMX manager for node1 and registers a J2EEDomain MBean. It
 * then exports the manager and reaches the MBean two ways: through a direct JMXMPConnector, and
 * through MEJBUtility given the service URL, as the tools do. A wrong password must be refused.
 * The finally block unexports, destroys the MBean and uninstalls security, whichever step failed.
 */
package jeus.management.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.jmxmp.JMXMPConnector;
import javax.naming.Context;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.JmxMPMBeanServerChecker;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEDomain;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.remote.security.JeusSecurityClientHandler;
import jeus.security.SecurityTestSupport;

import org.junit.Test;

/**
 * The managed objects of a process read from another one, through the JMXMP connector the
 * process exports with the JEUS security profile, as jeusadmin and the tools connect.
 */
public class RemoteJMXManagerTest {
	/**
	 * Starts from the profile environment and adds the user and password under the JEUS security
	 * keys. connect() runs at once, so a rejected login throws from here rather than on first use.
	 */
	private static JMXConnector connect(JMXServiceURL address, String user, String password) throws Exception {
		Map<String, Object> env = JMXManager.profileEnvironment();
		env.put(JeusSecurityClientHandler.JEUS_SUBJECT_PRINCIPAL, user);
		env.put(JeusSecurityClientHandler.JEUS_SUBJECT_CREDENTIAL, password);
		JMXConnector connector = new JMXMPConnector(address, env);
		connector.connect();
		return connector;
	}

	@Test
	public void anAdministratorReadsTheManagedObjectsRemotely() throws Exception {
		File security = Files.createTempDirectory("security").toFile();
		SecurityTestSupport.copyShippedConfiguration(security);
		SecurityTestSupport.install(security);
		JMXManager.init(null, "node1", true);
		J2EEManagedObject domain = J2EEDomain.createMBean("remote1", null, null);
		try {
			// The returned address is what both clients below use. The name passed here is the one
			// unexportJMXManager takes in the finally block.
			JMXServiceURL address = JMXManager.exportJMXManager("node1_remote", false);
			JMXConnector connector = connect(address, "administrator", "jeusadmin");
			try {
				MBeanServerConnection connection = connector.getMBeanServerConnection();
				ObjectName[] found = JMXUtility.findJ2eeMBean(connection, null, "J2EEDomain", "remote1");
				assertEquals(1, found.length);
				assertEquals(domain.getObjectName(), found[0]);
				// The object name found by searching must equal the one the domain registered
				// under, not just match by type and name.
				assertTrue(connection.isRegistered(domain.getObjectName()));
			} finally {
				connector.close();
			}

			// as the tools connect by address, through the connection over the servers
			Hashtable<String, Object> env = new Hashtable<String, Object>();
			env.put(JmxMPMBeanServerChecker.JMXServiceURL_KEY, address.toString());
			env.put(Context.SECURITY_PRINCIPAL, "administrator");
			env.put(Context.SECURITY_CREDENTIALS, "jeusadmin");
			// MEJBUtility gets the address under JMXServiceURL_KEY and the credentials under the
			// standard JNDI security keys, not the JEUS client-handler keys that connect uses.
			MEJBUtility utility = MEJBUtility.getMEJBUtility(env);
			try {
				assertEquals(1, JMXUtility.findJ2eeMBean(utility, null, "J2EEDomain", "remote1").length);
			} finally {
				utility.closeConnection();
			}

			// close() is reached only if the login succeeds. fail() throws AssertionError, an
			// Error, which the catch of Exception does not swallow.
			try {
				connect(address, "administrator", "wrong").close();
				fail("a wrong password");
			} catch (Exception expected) {
			}
		} finally {
			JMXManager.unexportJMXManager("node1_remote");
			domain.destroyMBean();
			SecurityTestSupport.uninstall();
		}
	}
}
