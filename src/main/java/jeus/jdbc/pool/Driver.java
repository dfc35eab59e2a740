/*
 * Implements a JDBC driver that turns a pool name into a DataSource found in JNDI and returns a
 * connection from it. Loading the class registers one instance with DriverManager. connect takes
 * the pool name from the URL text after the last ':'. When the URL has no ':' past its first
 * character, connect uses the whole URL as the name. When the URL is null, it uses the
 * ConnectionPoolID property. The InitialContext is created on first use and reused by that
 * instance.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class Driver implements java.sql.Driver {
	// Major version
	private static final int MAJOR_VERSION = 2;

	// Minor version
	private static final int MINOR_VERSION = 0;

	// Protocol string
	private static final String JEUS_URL_PREFIX = "jdbc:jeus:pool";

	/**
	 * Property read for the pool name, but only when connect receives a null URL.
	 */
	private static final String ID_PROPERTY_KEY = "jeus.jdbc.pool.ConnectionPoolID";

	// URL delimiter
	private static final char URL_DELIM = ':';

	private Context context;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc.legacy");

	static {
		try {
			java.sql.DriverManager.registerDriver(new Driver());
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.out);
		}
	}

	public Connection connect(String url) throws SQLException {
		return connect(url, null);
	}

	public Connection connect(String url, Properties props) throws SQLException {
		String exportedPoolName = null;

		if (url != null) {
			// Example: "jdbc:jeus:pool:myPool" has its last ':' at index 14, so the name is
			// "myPool". A URL ending in ':' yields "" and is rejected below.
			int index = url.lastIndexOf(URL_DELIM);
			if (index > 0) {
				if (!url.startsWith(JEUS_URL_PREFIX)) {
					throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._441, JEUS_URL_PREFIX));
				}
				// the pool name follows the last delimiter
				exportedPoolName = url.substring(index + 1);
			} else {
				// No ':' past index 0, so the whole string is the JNDI name and no prefix check is
				// made.
				exportedPoolName = url;
			}
		} else if (props != null) {
			exportedPoolName = (String) props.get(ID_PROPERTY_KEY);
		}

		if (exportedPoolName == null || exportedPoolName.equals("")) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._442));
		}

		logger.log(JeusMessage_JDBC._346_LEVEL, JeusMessage_JDBC._346, exportedPoolName);

		try {

			// The context is kept in the field, so later connect calls on this driver reuse it.
			if (context == null) {
				context = new InitialContext();
			}

			DataSource ds = (DataSource) context.lookup(exportedPoolName);

			logger.log(JeusMessage_JDBC._347_LEVEL, JeusMessage_JDBC._347, exportedPoolName);

			return ds.getConnection();
		} catch (NamingException e) {
			// Only the message of the NamingException is carried into the SQLException.
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Checks only the prefix, so a bare pool name that connect would accept is not claimed here.
	 */
	public boolean acceptsURL(String url) throws SQLException {
		// url starts with jdbc:jeus:pool
		return url.startsWith(JEUS_URL_PREFIX);
	}

	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	/**
	 * No connection properties are described to callers.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String string, Properties properties) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public boolean jdbcCompliant() {
		return false;
	}

	// JDBC 4.1: this driver logs to the "jeus.jdbc" logger.
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return Logger.getLogger("jeus.jdbc");
	}
}
