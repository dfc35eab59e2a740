/*
 * Holds an ODBC server name and credentials, and opens connections through DriverManager with the
 * URL "jdbc:odbc:" followed by the server name. It can be stored in JNDI as a Reference and
 * rebuilt by the Reference constructor, which reads the same slot positions that getReference
 * writes. Login timeout and log writer are not stored.
 */
package jeus.jdbc.driver.mssql;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class MSSQLDataSource implements DataSource, Referenceable {
	/**
	 * These fields are protected so that MSSQLConnectionPoolDataSource can build its connections
	 * and Reference from them.
	 */
	protected String serverName;
  	protected String password;
  	protected String userName;
  	/**
  	 * url is derived from serverName. setServerName and the Reference constructor keep the two in
  	 * step; assigning serverName alone would leave url stale.
  	 */
  	protected String url;
	
	public MSSQLDataSource() {
		super();
	}

	public MSSQLDataSource(Reference ref) throws SQLException {
		// Slot 0 ("Type") is not read here. For example, a server name "sales" in slot 1 gives the
		// url "jdbc:odbc:sales".
		serverName = (String) ref.get(1).getContent();
		password = (String) ref.get(2).getContent();
		userName = (String) ref.get(3).getContent();
		url = new StringBuffer().append("jdbc:odbc:").append(serverName).toString();

	}
	
	/**
	 * Returns 0 whatever setLoginTimeout was given, since no timeout is kept.
	 */
	public int getLoginTimeout() throws SQLException {
		return 0;
	}
	
	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}
	
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, userName, password);
	}
	
	/**
	 * Uses the given user and password instead of the stored ones, but still uses the stored url.
	 */
	public Connection getConnection(String user, String psword) throws SQLException {
		return DriverManager.getConnection(url, user, psword);
	}
   
	public void setLoginTimeout(int seconds) throws SQLException {
		return;
	}
	
	public void setLogWriter(PrintWriter out) throws SQLException {
		return;
	}
	
	public Reference getReference() throws NamingException {
		Reference ref = new Reference(
			"jeus.jdbc.driver.mssql.MSSQLDataSource",
			"jeus.jdbc.driver.mssql.MSSQLDataSourceFactory", null);
		ref.add(0, new StringRefAddr("Type", "DataSource"));
		ref.add(1, new StringRefAddr("ServerName", serverName));
		ref.add(2, new StringRefAddr("Password", password));
		ref.add(3, new StringRefAddr("UserName", userName));
		
		return ref;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
		// Rebuilding url here is what lets getConnection follow a changed server name.
		this.url = new StringBuffer().append("jdbc:odbc:").append(serverName).toString();
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setUser(String userName) {
		this.userName = userName;
	}

	// JDBC 4.0/4.1 methods: this data source has no parent logger and wraps nothing.
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Only this object itself can satisfy iface: asking for DataSource returns this, and asking
	 * for an unrelated interface throws SQLException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
