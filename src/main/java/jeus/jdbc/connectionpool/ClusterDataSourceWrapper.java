package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.sql.DataSource;

/**
 * The data source an application looks up for a cluster data source configured by id: connections
 * come from its data sources in failover order. With container authentication the pools' own user
 * is used, so a user the application passes is ignored.
 */
public class ClusterDataSourceWrapper implements DataSource {
	private final ClusteredConnectionPool pool;
	private final boolean shareable;
	private final Resource.AuthenticationType authType;

	public ClusterDataSourceWrapper(ClusteredConnectionPool pool, boolean shareable, Resource.AuthenticationType authType) {
		this.pool = pool;
		this.shareable = shareable;
		this.authType = authType;
	}

	public boolean isShareable() {
		return shareable;
	}

	public Resource.AuthenticationType getAuthenticationType() {
		return authType;
	}

	public Connection getConnection() throws SQLException {
		return pool.getConnection();
	}

	public Connection getConnection(String username, String password) throws SQLException {
		if (authType == Resource.AuthenticationType.APPLICATION)
			return pool.getConnection(username, password);
		return pool.getConnection();
	}

	public PrintWriter getLogWriter() throws SQLException {
		return pool.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		pool.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		pool.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return pool.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return pool.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		return pool.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || pool.isWrapperFor(iface);
	}
}
