/*
 * A static initializer writes a JEUSMain.xml with one jaxr-entry pointing at a port nothing
 * listens on, and sets the system properties that locate it. The test starts the node's JAXR
 * resource service and looks up the factory by its export name. It checks the factory's class and
 * query URL, then expects a registry query through a new connection to fail with JAXRException.
 */
package jeus.webservices.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import javax.naming.InitialContext;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;

import jeus.management.JMXManager;
import jeus.server.service.JAXRResourceService;

import org.junit.Test;

/**
 * The JAXR resource of JEUSMain.xml: the node's JAXR resource service binds a connection factory
 * for the registry the entry names, and an application looks it up and queries the registry
 * through it; a registry that does not answer fails the query.
 */
public class JAXRResourceTest {
	/**
	 * Built once and shared by the written configuration and the assertion on the factory's
	 * properties.
	 */
	private static String inquiryURL;

	static {
		try {
			// The port is free when probed and nothing listens on it after close, which is what
			// makes the registry not answer.
			ServerSocket s = new ServerSocket(0);
			inquiryURL = "http://127.0.0.1:" + s.getLocalPort() + "/uddi/inquiry";
			s.close();
			File config = Files.createTempDirectory("jaxrconfig").toFile();
			new File(config, "node1").mkdirs();
			FileWriter w = new FileWriter(new File(config, "node1/JEUSMain.xml"));
			w.write("<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><node><name>node1</name></node>"
					+ "<resource><jaxr-source><jaxr-entry><export-name>jaxr/registry</export-name>"
					+ "<query-manager-URL>" + inquiryURL + "</query-manager-URL>"
					+ "<life-cycle-manager-URL>" + inquiryURL.replace("inquiry", "publish") + "</life-cycle-manager-URL>"
					+ "</jaxr-entry></jaxr-source></resource></jeus-system>");
			w.close();
			// The config home is the temp directory whose node1 subfolder holds the file, and the
			// hostname node1 matches that folder and the node name in the XML.
			System.setProperty("jeus.config.home", config.getPath());
			System.setProperty("jeus.net.hostname", "node1");
			System.setProperty("java.naming.factory.initial", "jeus.jdbc.connectionpool.MemoryContextFactory");
		} catch (Exception e) {
			// Any failure here aborts class initialization, so no test runs against a half-written
			// configuration.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	public void anApplicationQueriesTheRegistryThroughTheBoundFactory() throws Exception {
		// JMX is initialized for node1 before the service MBean is created and started.
		JMXManager.init(null, "node1", true);
		JAXRResourceService service = (JAXRResourceService) JAXRResourceService.createMBean("node1", null, null);
		service.startService(null);

		// jaxr/registry is the export-name of the entry written above.
		ConnectionFactory factory = (ConnectionFactory) new InitialContext().lookup("jaxr/registry");
		assertTrue(factory instanceof ConnectionFactoryImpl);
		assertEquals(inquiryURL, factory.getProperties().getProperty("javax.xml.registry.queryManagerURL"));
		Connection connection = factory.createConnection();
		BusinessQueryManager query = connection.getRegistryService().getBusinessQueryManager();
		try {
			// The name pattern uses the % wildcard. With no server on the port, the query must
			// throw JAXRException.
			query.findOrganizations(null, Collections.singleton("Calculator%"), null, null, null, null);
			fail("a registry that does not answer");
		} catch (JAXRException expected) {
		} finally {
			// The connection is closed whether the query failed as expected or not.
			connection.close();
		}
	}
}
