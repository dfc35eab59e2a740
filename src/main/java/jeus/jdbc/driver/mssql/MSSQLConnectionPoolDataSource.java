/*
 * Extends MSSQLDataSource into a ConnectionPoolDataSource whose pooled connections wrap a
 * DriverManager connection built from the inherited url and credentials. Its Reference has the
 * parent's layout but carries its own class name and the Type "ConnectionPool".
 */
package jeus.jdbc.driver.mssql;

import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public final class MSSQLConnectionPoolDataSource extends MSSQLDataSource implements ConnectionPoolDataSource, Referenceable {
	
	public MSSQLConnectionPoolDataSource() {
		super();
	}
	
	public MSSQLConnectionPoolDataSource(Reference ref) throws SQLException {
		super(ref);
	}
	
	public PooledConnection getPooledConnection() throws SQLException {
		// url is set only by setServerName or the Reference constructor; before either runs, it is
		// null.
		return new MSSQLPooledConnection(DriverManager.getConnection(url, userName, password));
	}
	
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return null;
	}
	
	public Reference getReference() throws NamingException {
		Reference ref = new Reference(
			"jeus.jdbc.driver.mssql.MSSQLConnectionPoolDataSource",
			"jeus.jdbc.driver.mssql.MSSQLDataSourceFactory", null);
		// The slot order must match what MSSQLDataSource(Reference) reads: 1 is the server name, 2
		// the password and 3 the user name.
		ref.add(0, new StringRefAddr("Type", "ConnectionPool"));
		ref.add(1, new StringRefAddr("ServerName", serverName));
		ref.add(2, new StringRefAddr("Password", password));
		ref.add(3, new StringRefAddr("UserName", userName));

		return ref;
	}
}
