/*
 * Wraps another DataSource and forwards every call to it, with one exception: the no-argument
 * getConnection switches each connection it returns to auto-commit mode, and first commits open
 * work when the vendor type set through setVendorType is 104.
 */
package jeus.jms.server.config;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceWrapper implements DataSource {
	private DataSource dsImpl;
	/**
	 * Stays 0 until setVendorType is called, so the commit step in getConnection is skipped by
	 * default.
	 */
	private int vendor_type;
	
	public DataSourceWrapper(DataSource _dsImpl) {
		dsImpl=_dsImpl;
	}
	
	public void setVendorType(int _vendor_type) {
		this.vendor_type=_vendor_type;
	}

	/**
	 * Calls dsImpl.getConnection() and sets auto commit mode as true.
	 * For vendor type 104, pending work is committed first if auto commit is off.
	 * @return connection object
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = dsImpl.getConnection();
		if((vendor_type==104) &&
				(conn.getAutoCommit()==false)){
				conn.commit();
		}
		// Runs for every vendor type, so this overload always returns an auto-commit connection.
		conn.setAutoCommit(true);
		return conn;
	}

	public Connection getConnection(String username, String password) throws SQLException {
		return dsImpl.getConnection(username, password);
	}

	public PrintWriter getLogWriter() throws SQLException {
		return dsImpl.getLogWriter();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		dsImpl.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		dsImpl.setLoginTimeout(seconds);
	}

	public int getLoginTimeout() throws SQLException {
		return dsImpl.getLoginTimeout();
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		return dsImpl.getParentLogger();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// The wrapper is checked first, so unwrap(DataSource.class) returns this wrapper and not
		// the inner source; any other interface is resolved by the inner source.
		return iface.isInstance(this) ? iface.cast(this) : dsImpl.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || dsImpl.isWrapperFor(iface);
	}
}
