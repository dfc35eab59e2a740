package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.util.SimpleLRUCache;

/**
 * One physical connection of a pool: the driver's pooled connection, the id it is logged under,
 * its prepared statement cache and the logical connection currently handed out on it.
 */
public class JDBCPhysicalConnection {
	private final PooledConnection pcon;
	private final String connectionId;
	private final SimpleLRUCache<String, PreparedStatementWrapper> statementCache;
	private Connection handle;
	private boolean shouldForciblyClosed;

	public JDBCPhysicalConnection(PooledConnection pcon, String connectionId, int stmtCacheSize) {
		this.pcon = pcon;
		this.connectionId = connectionId;
		this.statementCache = new SimpleLRUCache<String, PreparedStatementWrapper>(stmtCacheSize);
	}

	public PooledConnection getPooledConnection() {
		return pcon;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public SimpleLRUCache<String, PreparedStatementWrapper> getStatementCache() {
		return statementCache;
	}

	public XAResource getXAResource() throws SQLException {
		return ((XAConnection) pcon).getXAResource();
	}

	/**
	 * The logical connection handed out on this physical connection; its local transaction is the
	 * one commitConnectionHandle and rollbackConnectionHandle end.
	 */
	public void setConnectionHandle(Connection handle) {
		this.handle = handle;
	}

	public Connection getConnectionHandle() {
		return handle;
	}

	public void commitConnectionHandle() throws SQLException {
		if (handle == null)
			throw new SQLException("no connection is handed out on " + connectionId);
		handle.commit();
	}

	public void rollbackConnectionHandle() throws SQLException {
		if (handle == null)
			throw new SQLException("no connection is handed out on " + connectionId);
		handle.rollback();
	}

	/**
	 * Marks the connection as one the pool must close instead of reusing, after a failure left it
	 * in doubt.
	 */
	public void setShouldForciblyClosed(boolean shouldForciblyClosed) {
		this.shouldForciblyClosed = shouldForciblyClosed;
	}

	public boolean isForciblyClosed() {
		return shouldForciblyClosed;
	}

	/**
	 * Closes the cached statements and the driver's pooled connection.
	 */
	public void close() throws SQLException {
		statementCache.clear();
		pcon.close();
	}

	public String toString() {
		return connectionId;
	}
}
