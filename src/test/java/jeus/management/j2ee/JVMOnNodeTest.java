package jeus.management.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.management.ObjectName;
import javax.naming.Context;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A JMX client reads the JVM MBean of a node through the node's connector (mgmt/rmbs/node1): on a
 * node, where no domain server runs, its node and its system information name the node.
 */
public class JVMOnNodeTest {
	static {
		ServerTestSupport.freePorts();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 300000)
	public void aClientReadsTheSystemInformationOfTheNodesJVM() throws Exception {
		ServerTestSupport.start();
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		env.put(Context.PROVIDER_URL, "127.0.0.1:" + JeusPort.JeusBase);
		env.put(Context.SECURITY_PRINCIPAL, "administrator");
		env.put(Context.SECURITY_CREDENTIALS, "jeusadmin");
		MEJBUtility client = MEJBUtility.getMEJBUtility(env);
		try {
			ObjectName jvm = JMXUtility.findJ2eeMBean(client, null, "JVM", "node1")[0];
			assertEquals("node1", client.getAttribute(jvm, "node"));
			SystemInfo info = (SystemInfo) client.getAttribute(jvm, "SystemInfo");
			assertTrue(info.getJeusJVMInfo().toString(), info.getJeusJVMInfo().toString().startsWith("server=node1,"));
		} finally {
			client.closeConnection();
		}
	}
}
