/*
 * Writes a one-node configuration with two data sources into a temporary directory, then points
 * system properties at it and at MemoryContextFactory before the test runs. The test initializes
 * JMX, creates the JDBC resource service MBean and starts the service, which binds the configured
 * data sources. It then uses the working source, checks the pool size the service reports, and
 * expects no binding for the source whose class does not exist.
 */
package jeus.jdbc.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import jeus.management.JMXManager;
import jeus.server.service.JDBCResourceService;

import org.junit.Test;

/**
 * The node's JDBC resource service binds the data sources of JEUSMain.xml in naming when it
 * starts, and an application looks one up and works with its connections; a data source whose
 * vendor class does not exist is not bound.
 */
public class JDBCResourceBindingTest {
	static {
		try {
			// The service reads the file from the node1 directory under the config home. node1
			// matches the host name property set below.
			File config = Files.createTempDirectory("jdbcconfig").toFile();
			new File(config, "node1").mkdirs();
			FileWriter w = new FileWriter(new File(config, "node1/JEUSMain.xml"));
			w.write("<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><node><name>node1</name></node>"
					+ "<resource><data-source>"
					+ database("jdbc/orders", "org.h2.jdbcx.JdbcDataSource")
					+ database("jdbc/broken", "no.such.DataSource")
					+ "</data-source></resource></jeus-system>");
			w.close();
			System.setProperty("jeus.config.home", config.getPath());
			System.setProperty("jeus.net.hostname", "node1");
			System.setProperty("java.naming.factory.initial", "jeus.jdbc.connectionpool.MemoryContextFactory");
		} catch (Exception e) {
			// Any failure here stops the class from loading, so no test runs on a half-written
			// configuration.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Builds one database element with user sa and no password, and a pool of min 1 and max 2.
	 * Both data sources point at the same in-memory database, orders, and differ only in export
	 * name and class.
	 */
	private static String database(String exportName, String className) {
		return "<database><vendor>others</vendor><export-name>" + exportName + "</export-name>"
				+ "<data-source-class-name>" + className + "</data-source-class-name>"
				+ "<data-source-type>ConnectionPoolDataSource</data-source-type>"
				+ "<user>sa</user><auto-commit>true</auto-commit>"
				+ "<property><name>URL</name><type>java.lang.String</type><value>jdbc:h2:mem:orders;DB_CLOSE_DELAY=-1</value></property>"
				+ "<connection-pool><pooling><min>1</min><max>2</max></pooling></connection-pool></database>";
	}

	@Test
	public void theServiceBindsTheConfiguredDataSources() throws Exception {
		// JMX is initialized first, then the service MBean is created, and only then is the
		// instance fetched and started.
		JMXManager.init(null, "node1", true);
		JDBCResourceService.createMBean("node1", null, null);
		JDBCResourceService service = JDBCResourceService.getInstance();
		service.startService(null);
		try {
			DataSource ds = (DataSource) new InitialContext().lookup("jdbc/orders");
			Connection con = ds.getConnection();
			try {
				con.createStatement().execute("create table orders (id int)");
				con.createStatement().execute("insert into orders values (7)");
				ResultSet rs = con.createStatement().executeQuery("select id from orders");
				assertTrue(rs.next());
				assertEquals(7, rs.getInt(1));
			} finally {
				con.close();
			}
			// The service reports the max of 2 configured for this pool.
			assertEquals(2, service.getJDBCConnectionPoolInfo("jdbc/orders").getMaxPoolSize());
			try {
				// The source named no.such.DataSource was never bound, so looking it up fails with
				// NameNotFoundException.
				new InitialContext().lookup("jdbc/broken");
				fail("a data source whose class does not exist was bound");
			} catch (NameNotFoundException expected) {
			}
		} finally {
			// Stopping the service in finally runs even when an assertion fails.
			service.stopService();
		}
	}
}
