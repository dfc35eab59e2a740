package jeus.management.snmp.agent;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

import jeus.server.ServerTestSupport;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A node with an snmp-adaptor in its JEUSMain.xml starts its SNMP agent, which answers a manager's
 * GET with the attributes of the node's MBeans (they allow them to the server's own code only).
 */
public class NodeSnmpAgentTest {
	private static final int PORT;

	static {
		ServerTestSupport.freePorts();
		try {
			DatagramSocket probe = new DatagramSocket(0);
			PORT = probe.getLocalPort();
			probe.close();
			File config = ServerTestSupport.copyConfig();
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			Files.write(main.toPath(), xml.replace("</class-ftp>", "</class-ftp><jmx-manager><snmp-adaptor><snmp-adaptor-port>"
					+ PORT + "</snmp-adaptor-port></snmp-adaptor></jmx-manager>").getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 300000)
	public void theAgentAnswersWithAnAttributeOfTheNodeManager() throws Exception {
		ServerTestSupport.start();
		// serverVersion of the first JEUSManager MBean
		Object[] version = SnmpAgentImplTest.request(PORT, 0xA0, "1.3.6.1.4.1.14586.100.77.2.1");
		assertEquals("JEUS 5.0 (fix #16)", version[2]);
	}
}
