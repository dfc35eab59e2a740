/*
 * Checks that JDBCResourceService.openConnection builds a working connection from a
 * JDBCConnectionPoolInfo naming H2's data source class, with the URL and user given as string
 * properties. It also checks that a URL the data source cannot open, or a data source name that is
 * not configured, comes out as DBDataSourceException.
 */
package jeus.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.LinkedHashSet;
import java.util.Set;

import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

import org.junit.Test;

/**
 * A data source's configuration is tested by opening a connection with the vendor data source it
 * names, its properties set through the bean setters; a wrong configuration is reported.
 */
public class JDBCResourceServiceTest {

	/**
	 * Builds the pool info for id ds1, with a LinkedHashSet that keeps URL before user in the
	 * order added. Only the URL differs between the good case and the bad case.
	 */
	private static JDBCConnectionPoolInfo h2(String url) {
		JDBCConnectionPoolInfo info = new JDBCConnectionPoolInfo();
		info.setConnectionPoolId("ds1");
		info.setDataSourceClassName("org.h2.jdbcx.JdbcDataSource");
		Set<ResourceConfigurationProperty> properties = new LinkedHashSet<ResourceConfigurationProperty>();
		properties.add(new ResourceConfigurationProperty("URL", "java.lang.String", url));
		properties.add(new ResourceConfigurationProperty("user", "java.lang.String", "sa"));
		info.setProperties(properties);
		return info;
	}

	@Test
	public void configurationIsTestedWithARealConnection() throws Exception {
		// An in-memory H2 URL needs no server and no files, and select 1 returning 1 shows the
		// connection answers queries.
		Connection connection = JDBCResourceService.openConnection(h2("jdbc:h2:mem:jdbcresource"));
		try {
			ResultSet rs = connection.createStatement().executeQuery("select 1");
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			// This runs in finally, so the connection is released even when an assertion above
			// fails.
			JDBCResourceService.closeConnectionBeforeJDBCResourceServiceNotInitialized(connection);
		}

		try {
			// A URL that is not one the H2 data source handles must be reported as
			// DBDataSourceException, not returned as a connection.
			JDBCResourceService.openConnection(h2("jdbc:nosuchdb:x"));
			fail("a wrong URL connects");
		} catch (DBDataSourceException expected) {
		}
		try {
			// No data source is configured under this name on the singleton, so testing it by name
			// must throw.
			JDBCResourceService.getInstance().testDBConfiguration("nosuchds");
			fail("an unknown data source is tested");
		} catch (DBDataSourceException expected) {
		}
	}
}
