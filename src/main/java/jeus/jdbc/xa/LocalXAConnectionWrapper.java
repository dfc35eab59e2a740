/*
 * Wraps one physical Connection, taken from a pooled XA connection, as a logical connection for
 * local transactions, and hands out statements that run on it. Two independent flags govern its
 * life. isClosed is flipped by close and reOpen, which remove this wrapper's resource from the
 * ConnectionPool or add it back. isLogicalConnectionClosed is set by forceClose, which also closes
 * the physical connection. Most JDBC methods first call checkLogicalConnectionOpen and then
 * delegate to actualConn; the client-info, schema, timeout, abort, validity and wrapper-check
 * methods delegate without that check.
 */
package jeus.jdbc.xa;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.PooledConnection;

import jeus.jdbc.common.MetadataWrapper;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.JDBCResource;
import jeus.jdbc.connectionpool.ManagedResourceContainer;
import jeus.jdbc.stmt.CallableStatementWrapper;
import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.stmt.StatementWrapper;
import jeus.util.properties.JeusJDBCProperties;
import jeus.util.trace.ManagedResource;

/**
 * An XA Connection wrapper for local transaction when there is mixed usage of local and XA transaction.
 * 
 */
public class LocalXAConnectionWrapper implements Connection, ManagedResourceContainer {
	/**
	 * Physical connection every delegated call goes to; forceClose closes it, while close leaves
	 * it open.
	 */
	private Connection actualConn;
	/**
	 * Logical-close flag read by isClosed; set by close, cleared by reOpen, and not changed by
	 * forceClose.
	 */
	private boolean isClosed;
	/**
	 * Set only by forceClose and never cleared in this class. Once it is set, every checked method
	 * throws for the rest of this wrapper's life, even after reOpen.
	 */
	private boolean isLogicalConnectionClosed;
	/**
	 * Pool that close and reOpen call to remove or add this wrapper's resource for pooledConn.
	 */
	private ConnectionPool connectionPool;
	/**
	 * Pooled XA connection that produced actualConn; it is passed to the pool on both close and
	 * reOpen, and to the JDBCResource.
	 */
	private PooledConnection pooledConn;
	/**
	 * Built once in the constructor, so close always hands the pool the same resource object that
	 * getManagedResource returns.
	 */
	private JDBCResource managedResource;

	/**
	 * The constructor does not register with the pool; only reOpen in this class calls
	 * addConnectionResource.
	 */
	public LocalXAConnectionWrapper(Connection con, PooledConnection pCon, ConnectionPool connectionPool) {
		this.actualConn = con;
		this.connectionPool = connectionPool;
		this.pooledConn = pCon;
		managedResource = new JDBCResource(this, pCon);
	}

	/**
	 * When USE_STATEMENT_WRAPPER is on, the statement wrapper receives this logical connection
	 * rather than actualConn; when it is off, the raw driver statement is returned. Every create
	 * and prepare overload below makes the same choice.
	 */
	public Statement createStatement() throws SQLException {
		checkLogicalConnectionOpen();
		Statement statement = actualConn.createStatement();
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new StatementWrapper(this, statement) : statement;
	}

	/**
	 * Helper method to check the status of the logical connection.
	 * Once forceClose() has marked the logical connection as closed,
	 * this client should not use the logical connection for any further usage other than calling the close() method.
	 * @throws SQLException
	 */
	private void checkLogicalConnectionOpen() throws SQLException{
		// Only isLogicalConnectionClosed is read here, so a wrapper closed through close() still
		// passes this check and keeps delegating.
		if(isLogicalConnectionClosed)
			throw new SQLException("This local XA connection was already closed when transaction created by that connection had been completed.");
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkLogicalConnectionOpen();
		PreparedStatement preparedStatement = actualConn.prepareStatement(sql);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new PreparedStatementWrapper(this, preparedStatement) : preparedStatement;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		checkLogicalConnectionOpen();
		CallableStatement callableStatement = actualConn.prepareCall(sql);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER ? new CallableStatementWrapper(this, callableStatement) : callableStatement;
	}

	public String nativeSQL(String sql) throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.nativeSQL(sql);
	}

	/**
	 * Auto-commit, commit and rollback act on actualConn directly. The local transaction is
	 * whatever the physical connection is running, with no bookkeeping kept in this wrapper.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.getAutoCommit();
	}

	public void commit() throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.commit();
	}

	public void rollback() throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.rollback();
	}

	/**
	 * When this logical connection is closed, As the pooled XAConnection from which the actual physical connection is from
	 * is still held by pool, the pool just disassociate its relationship from the physical XAConnection and the logical connection so that further use of logical connection or
	 * its object such as statement, resultset cannot be used.
	 * A boolean field prevents the disassociation by connectionPool from being done twice.
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		// The guard makes a repeated close produce a single removeConnectionResource call. The
		// flag is set before that call, so if the call throws, the wrapper stays marked closed and
		// a retry does nothing.
		if (!isClosed) {
			isClosed = true;
			connectionPool.removeConnectionResource(managedResource, pooledConn);
		}
	}

	/**
	 * There is no guard on the current state: each call clears isClosed and calls
	 * addConnectionResource with this wrapper, whether or not close ran before. It does not clear
	 * isLogicalConnectionClosed.
	 */
	public void reOpen() throws SQLException {
		isClosed = false;
		connectionPool.addConnectionResource(pooledConn, this);
	}

	/**
	 * Reports only the close/reOpen flag; after forceClose it can still return false.
	 */
	public boolean isClosed() throws SQLException {
		return isClosed;
	}

	/**
	 * Metadata is always wrapped in MetadataWrapper, with this wrapper as its connection, whatever
	 * USE_STATEMENT_WRAPPER says.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		checkLogicalConnectionOpen();
		return new MetadataWrapper(this, actualConn.getMetaData());
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.getCatalog();
	}

	public void setTransactionIsolation(int isolevel) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.setTransactionIsolation(isolevel);
	}

	public int getTransactionIsolation() throws SQLException{
		checkLogicalConnectionOpen();
		return actualConn.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.clearWarnings();
	}

	/**
	 * The result-set type and concurrency pass to actualConn unchanged, and the returned statement
	 * is wrapped under the same USE_STATEMENT_WRAPPER rule as createStatement().
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		checkLogicalConnectionOpen();
		Statement statement = actualConn.createStatement(resultSetType, resultSetConcurrency);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new StatementWrapper(this, statement) : statement;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		checkLogicalConnectionOpen();
		PreparedStatement preparedStatement = actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new PreparedStatementWrapper(this, preparedStatement) : preparedStatement;
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		checkLogicalConnectionOpen();
		CallableStatement callableStatement = actualConn.prepareCall(sql, resultSetType, resultSetConcurrency);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new CallableStatementWrapper(this, callableStatement) : callableStatement;
	}

	/**
	 * The type map lives on actualConn; this wrapper keeps no copy of its own.
	 */
	public Map getTypeMap() throws SQLException{
		checkLogicalConnectionOpen();
		return actualConn.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.setHoldability(holdability);
	}

	public int getHoldability() throws SQLException{
		checkLogicalConnectionOpen();
		return actualConn.getHoldability();
	}

	/**
	 * Savepoint objects come from actualConn and are passed back to it unchanged by
	 * rollback(Savepoint) and releaseSavepoint.
	 */
	public Savepoint setSavepoint() throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.setSavepoint();
	}

	public Savepoint setSavepoint(String savepointname) throws SQLException {
		checkLogicalConnectionOpen();
		return actualConn.setSavepoint(savepointname);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		checkLogicalConnectionOpen();
		actualConn.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkLogicalConnectionOpen();
		Statement statement = actualConn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new StatementWrapper(this, statement) : statement;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkLogicalConnectionOpen();
		PreparedStatement preparedStatement = actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new PreparedStatementWrapper(this, preparedStatement) : preparedStatement;
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkLogicalConnectionOpen();
		CallableStatement callableStatement = actualConn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new CallableStatementWrapper(this, callableStatement) : callableStatement;
	}

	/**
	 * The key-generation, column-index and column-name variants follow the same check, delegate
	 * and optional-wrap sequence.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		checkLogicalConnectionOpen();
		PreparedStatement preparedStatement = actualConn.prepareStatement(sql, autoGeneratedKeys);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new PreparedStatementWrapper(this, preparedStatement) : preparedStatement;
	}

	public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException {
		checkLogicalConnectionOpen();
		PreparedStatement preparedStatement = actualConn.prepareStatement(sql, columnIndexes);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new PreparedStatementWrapper(this, preparedStatement) : preparedStatement;
	}

	public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException {
		checkLogicalConnectionOpen();
		PreparedStatement preparedStatement = actualConn.prepareStatement(sql, columnNames);
		return JeusJDBCProperties.USE_STATEMENT_WRAPPER? new PreparedStatementWrapper(this, preparedStatement) : preparedStatement;
	}

	// Not supported by this wrapper; returns null.
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return null;
	}

	public Blob createBlob() throws SQLException {
		return null;
	}

	public Clob createClob() throws SQLException {
		return null;
	}

	public NClob createNClob() throws SQLException {
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return null;
	}

	/**
	 * From here on, calls skip checkLogicalConnectionOpen, so after forceClose they still go to
	 * actualConn even though its close() has been called.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return actualConn.isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		actualConn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		actualConn.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return actualConn.getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return actualConn.getClientInfo();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return actualConn.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public void setSchema(String schema) throws SQLException {
		actualConn.setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return actualConn.getSchema();
	}

	/**
	 * Acts on the physical connection directly and leaves both flags and the pool registration
	 * untouched.
	 */
	public void abort(Executor executor) throws SQLException {
		actualConn.abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		actualConn.setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return actualConn.getNetworkTimeout();
	}

	/**
	 * Forcefully close its underlying physical connection when sharing local XA connection is needed.
	 * This connections' underlying physical connection have to be created once and used for all resource of same user.
	 * Therefore, when the pool needs this underlying physical connection but more than one wrapper connections
	 * hold them, all those objects should not be allowed to used by the client.
	 */
	public void forceClose() {
		// set flag so that no further client's interaction is allowed.
		isLogicalConnectionClosed = true;

		// The flag is set before the close attempt, so checked methods already throw even if
		// closing fails. A SQLException from close is discarded, so forceClose never throws it.
		// isClosed keeps its value, leaving close() able to notify the pool later.
		try {
			actualConn.close();
		} catch (SQLException e) {
			// just ignore.
		}
	}

    /**
     * Returns the JDBCResource created in the constructor, the same object close passes to
     * removeConnectionResource.
     */
    public ManagedResource getManagedResource() {
        return managedResource;
    }
}
