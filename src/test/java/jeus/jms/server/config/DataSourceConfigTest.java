/*
 * Checks that DataSourceConfig takes its SQL from the vendor that JEUSMain.xml gives the data
 * source exported as jmsstore. The static block writes node1/JEUSMain.xml into a fresh temporary
 * directory and sets jeus.config.home and jeus.net.hostname to it before the test method runs. The
 * test then compares the table check query, and the end of the create statement, with their Oracle
 * forms.
 */
package jeus.jms.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The message store's SQL for the vendor of the data source that JEUSMain.xml declares under the
 * store's export name.
 */
public class DataSourceConfigTest {
	static {
		try {
			// A new directory on each run, so no configuration left by an earlier run can be
			// picked up.
			File config = Files.createTempDirectory("jmsdsconfig").toFile();
			new File(config, "node1").mkdirs();
			FileWriter w = new FileWriter(new File(config, "node1/JEUSMain.xml"));
			w.write("<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><node><name>node1</name></node>"
					+ "<resource><data-source><database><vendor>oracle</vendor><export-name>jmsstore</export-name>"
					+ "<data-source-class-name>oracle.jdbc.pool.OracleConnectionPoolDataSource</data-source-class-name>"
					+ "<data-source-type>ConnectionPoolDataSource</data-source-type></database>"
					+ "</data-source></resource></jeus-system>");
			w.close();
			System.setProperty("jeus.config.home", config.getPath());
			System.setProperty("jeus.net.hostname", "node1");
		} catch (Exception e) {
			// Any failure in writing the configuration fails the whole class as an
			// ExceptionInInitializerError.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	public void theSqlFollowsTheVendorOfTheConfiguredDataSource() throws Exception {
		DataSourceConfig config = new DataSourceConfig("jmsstore");
		assertEquals("select * from tab where tname = ?", config.getCheckExistingTableSql());
		// Only the tail of the statement, its column types, is checked, so the table name made
		// from Q1 and the postfix need not be spelled out.
		assertTrue(config.getCreateTableSql("Q1" + DataSourceConfig.MessageTable_Postfix).endsWith("Contents LONG RAW, Flag INTEGER )"));
	}
}
