/*
 * Starts an embedded web container that serves a UDDI application generated on the fly, then
 * publishes and queries organizations over HTTP through a JAXR connection. The test writes the
 * deployment files into a temporary doc base and sets up local JNDI. It configures a context group
 * with one HTTP listener on a free port and starts the container through WebContainerManager. The
 * finally block shuts the container down and clears the JNDI bindings, the JNDI client and the
 * initial-context property, so later tests in the same JVM do not see them.
 */
package jeus.webservices.uddi.transport.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Organization;

import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.util.Runner;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.webservices.registry.ConnectionFactoryImpl;

import org.junit.Test;

/**
 * The UDDI registry application in a web container of the server (the registry servlet on an
 * embedded H2 database, the inquiry and publish services behind the Axis handler), used by a JAXR
 * client of the server's connection factory: a publisher saves an organization, a query finds it,
 * and a publisher that the registry does not know is refused.
 */
public class RegistryOverHttpTest {
	static {
		// Runs once when the class loads and sets jeus.home only when it is absent. The fixed
		// directory under java.io.tmpdir is created if needed and reused by later runs.
		if (System.getProperty("jeus.home") == null) {
			File home = new File(System.getProperty("java.io.tmpdir"), "jeus-home-uddihttp");
			home.mkdirs();
			System.setProperty("jeus.home", home.getAbsolutePath());
		}
	}

	/**
	 * Creates the parent directories first, then writes the text as UTF-8, replacing any existing
	 * file.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test(timeout = 240000)
	public void aJaxrClientPublishesAndFindsAnOrganization() throws Exception {
		File docBase = Files.createTempDirectory("uddiapp").toFile();
		write(new File(docBase, "WEB-INF/web.xml"), "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">"
				+ "<servlet><servlet-name>registry</servlet-name><servlet-class>jeus.uddi.judy.registry.RegistryServlet</servlet-class>"
				+ "<load-on-startup>1</load-on-startup></servlet>"
				+ "<servlet><servlet-name>uddi</servlet-name><servlet-class>" + AdminServlet.class.getName() + "</servlet-class>"
				+ "<load-on-startup>2</load-on-startup></servlet>"
				+ "<servlet-mapping><servlet-name>uddi</servlet-name><url-pattern>/services/*</url-pattern></servlet-mapping></web-app>");
		// The shared tail of both service elements, which closes each one after setting
		// AxisHandler as its handler class.
		String service = "<parameter name=\"handlerClass\" value=\"" + AxisHandler.class.getName() + "\"/></service>";
		// The URLMapper in the HTTP request flow picks the Axis service from the path after
		// /services/, so /services/inquiry reaches the inquiry service.
		write(new File(docBase, "WEB-INF/server-config.wsdd"), "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
				+ "<service name=\"inquiry\" provider=\"Handler\">" + service
				+ "<service name=\"publish\" provider=\"Handler\">" + service
				+ "<transport name=\"http\"><requestFlow><handler type=\"java:org.apache.axis.handlers.http.URLMapper\"/>"
				+ "</requestFlow></transport></deployment>");
		// Direct JDBC to an in-memory H2 database in HSQLDB mode. DB_CLOSE_DELAY=-1 keeps the
		// database alive for the life of the JVM even after connections close. sqlFiles lists the
		// hsqldb creation script and the publisher inserts.
		write(new File(docBase, "WEB-INF/uddi.properties"), "uddi.operatorName=operator.example\n"
				+ "uddi.auth=jeus.webservices.uddi.auth.DefaultAuthenticator\n"
				+ "uddi.cryptor=jeus.webservices.uddi.cryptor.DefaultCryptor\n"
				+ "uddi.isUseDataSource=false\n"
				+ "uddi.jdbcDriver=org.h2.Driver\n"
				+ "uddi.jdbcUrl=jdbc:h2:mem:uddihttp;DB_CLOSE_DELAY=-1;MODE=HSQLDB\n"
				+ "uddi.jdbcUsername=sa\n"
				+ "uddi.jdbcPassword=\n"
				+ "uddi.isCreateDatabase=true\n"
				+ "uddi.databaseExistsSql=select * from BUSINESS_ENTITY\n"
				+ "uddi.sqlFiles=juddi-sql/hsqldb/create_database.sql,juddi-sql/insert_publishers.sql\n");

		JeusLoggerConfiguration.setDefaultFilePath();
		// Local JNDI with an empty environment, reached through JNSContextFactory as the
		// initial-context factory.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		// Port 0 lets the operating system choose a free port. The socket is closed so the HTTP
		// listener can bind that same number.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName("uddi");
		ctx.setContextPath("/uddi");
		ctx.setDocBase(docBase.getAbsolutePath());
		ctx.setAutoReload("false");
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("UDDIGroup");
		group.addContextDescriptorToDefaultVHostDesc(ctx);
		ThreadPoolDescriptor pool = new ThreadPoolDescriptor();
		pool.setMinThreadNum("2");
		pool.setMaxThreadNum("4");
		ConnectionDescriptor http = new ConnectionDescriptor();
		http.setListenerType("HttpListener");
		http.setListenerId("http-uddi");
		http.setPort(String.valueOf(port));
		http.setThreadPoolDescriptor(pool);
		// The listener is registered under the web server address followed by ":" and the port.
		group.addConnectionDescriptor(http.getWebServerAddress() + ":" + port, http);
		WebMainDescriptorJB container = new WebMainDescriptorJB();
		container.addContextGroupDescriptor("UDDIGroup", group);
		container.setRedirectStdOut("false");
		container.setRedirectStdErr("false");

		// what WebContainer.main does once the licence check has passed
		WebContainerManager manager = new WebContainerManager(Runner.BASE);
		try {
			manager.initConstants("node1_system_engine", false, true);
			manager.setConfigByXML(false);
			manager.setWebContainerDescriptor(container);
			manager.startContainer();

			String base = "http://127.0.0.1:" + port + "/uddi/services/";
			Properties props = new Properties();
			props.setProperty("javax.xml.registry.queryManagerURL", base + "inquiry");
			props.setProperty("javax.xml.registry.lifeCycleManagerURL", base + "publish");
			ConnectionFactoryImpl factory = new ConnectionFactoryImpl();
			factory.setProperties(props);
			Connection connection = factory.createConnection();
			try {
				RegistryService registry = connection.getRegistryService();
				BusinessLifeCycleManager publish = registry.getBusinessLifeCycleManager();
				// Credentials are replaced before each save. Here the user is "nobody" with an
				// empty password.
				connection.setCredentials(Collections.singleton(new PasswordAuthentication("nobody", new char[0])));
				try {
					publish.saveOrganizations(Collections.singleton(publish.createOrganization("Nobody's Shop")));
					// fail throws AssertionError, which the JAXRException catch below does not
					// swallow.
					fail("a publisher that the registry does not know");
				} catch (JAXRException expected) {
				}
				// the publisher of the registry's initial data
				connection.setCredentials(Collections.singleton(new PasswordAuthentication("jdoe", new char[0])));
				BulkResponse saved = publish.saveOrganizations(Collections.singleton(publish.createOrganization("Calculator Shop")));
				// getExceptions may return null when there are none. nullToEmpty turns that into
				// an empty list, so a null and an empty result both pass.
				assertEquals(Collections.EMPTY_LIST, nullToEmpty(saved.getExceptions()));

				BusinessQueryManager query = registry.getBusinessQueryManager();
				// In JAXR name patterns "%" is a wildcard. Exactly one hit means only the one
				// saved organization matches, and the "Nobody%" search returning 0 shows the
				// refused save stored nothing.
				Collection found = query.findOrganizations(null, Collections.singleton("Calculator%"), null, null, null, null)
						.getCollection();
				assertEquals(1, found.size());
				assertEquals("Calculator Shop", ((Organization) found.iterator().next()).getName().getValue());
				assertEquals(0, query.findOrganizations(null, Collections.singleton("Nobody%"), null, null, null, null)
						.getCollection().size());
			} finally {
				connection.close();
			}
		} finally {
			// Runs even when startContainer or a client step throws.
			manager.shutdown();
			DirService.getDirService().destroy();
			Service.clearLocalBindings();
			JNDIClientFactory.setJNDIClient(null);
			System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
		}
	}

	/**
	 * Maps null to the shared immutable empty list and returns any other collection unchanged.
	 */
	private static Collection nullToEmpty(Collection c) {
		return c == null ? Collections.EMPTY_LIST : c;
	}
}
