/*
 * Wraps a driver Connection as the handle given to applications and forwards each JDBC call to it.
 * Before most calls, checkStatus rejects use after this handle was closed. Statement creation also
 * rejects use after its physical connection was force-closed. Each new statement passes through
 * prepared, which applies the stored fetch size and fails it if the current transaction has timed
 * out. Only after that is it optionally wrapped so that it refers back to this handle. close is
 * one-way: once the flag is set, every checked call fails, while the driver connection decides
 * what closing it means for the pool.
 */
package jeus.jdbc.common;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.transaction.Transaction;

import jeus.jdbc.connectionpool.JDBCPhysicalConnection;
import jeus.jdbc.stmt.CallableStatementWrapper;
import jeus.jdbc.stmt.PreparedStatementWrapper;
import jeus.jdbc.stmt.StatementWrapper;
import jeus.transaction.TMCommonService;
import jeus.transaction.TxHelper;

/**
 * The logical connection handed to an application: every call goes to the driver's connection.
 * Statements are wrapped (so their getConnection gives this handle) when shouldUseStatementWrapper
 * is set, and get the default row prefetch as their fetch size when one is set. Closing the handle
 * closes the driver's logical connection, which gives the physical connection back to its pool.
 */
public class JeusConnectionImpl implements Connection {
	/**
	 * The driver's connection that every call is forwarded to. It is never replaced during the
	 * life of the handle.
	 */
	protected final Connection actualConn;
	/**
	 * Null when built with the one-argument constructor. In that case the forced-close check and
	 * getConnectionId have nothing to consult.
	 */
	protected final JDBCPhysicalConnection phyConn;
	/**
	 * Read on every statement creation, so changing it affects only statements made afterwards.
	 */
	protected boolean shouldUseStatementWrapper;
	protected String handleName;
	/**
	 * Set only by close and never cleared, so a closed handle cannot be reopened.
	 */
	protected boolean closed;
	/**
	 * Zero means no fetch size is applied. Only positive values reach setFetchSize.
	 */
	private int defaultRowPrefetch;

	public JeusConnectionImpl(Connection actual) {
		this(actual, null);
	}

	public JeusConnectionImpl(Connection actual, JDBCPhysicalConnection phyConn) {
		this.actualConn = actual;
		this.phyConn = phyConn;
		// Computed once, from the identity of this handle and the driver connection's toString. It
		// serves as both toString and the name used in every error message.
		handleName = "JeusConnectionImpl@" + Integer.toHexString(hashCode()) + "[actual=" + actual + "]";
	}

	/**
	 * The id of the physical connection under this handle, or null when it has none.
	 */
	public String getConnectionId() {
		return phyConn == null ? null : phyConn.getConnectionId();
	}

	public Connection getActualConnection() {
		return actualConn;
	}

	/**
	 * Sets the number of rows the driver fetches at a time: through the driver's own
	 * setDefaultRowPrefetch when it has one, otherwise as the fetch size of each statement made
	 * from this handle.
	 */
	public void setDefaultRowPrefetch(int rows) throws SQLException {
		// The value is stored before the reflective call, so prepared applies it as the fetch size
		// of new statements whether or not the driver has the method.
		defaultRowPrefetch = rows;
		try {
			Method m = actualConn.getClass().getMethod("setDefaultRowPrefetch", new Class[] { int.class });
			// Found reflectively so that no driver-specific class is needed at compile time. The
			// int.class signature matches only a method taking a primitive int.
			m.invoke(actualConn, new Object[] { Integer.valueOf(rows) });
		} catch (NoSuchMethodException e) {
			// statements get the fetch size instead
		} catch (Exception e) {
			// An access or invocation error, including one thrown inside the driver's method, is
			// reported as an SQLException. The field has already been updated by then.
			throw new SQLException("cannot set the default row prefetch: " + e);
		}
	}

	public int getDefaultRowPrefetch() {
		return defaultRowPrefetch;
	}

	/**
	 * @param checkClosed fail when this handle is closed
	 * @param checkPhysical fail when the physical connection under it was closed by force
	 */
	protected void checkStatus(boolean checkClosed, boolean checkPhysical) throws SQLException {
		if (checkClosed && closed)
			throw new SQLException("the connection " + handleName + " is closed");
		// Statement creation passes true here, while the plain forwarding methods pass false. A
		// force-closed physical connection therefore blocks new statements but still lets commit,
		// rollback and the like reach the driver.
		if (checkPhysical && phyConn != null && phyConn.isForciblyClosed())
			throw new SQLException("the physical connection of " + handleName + " was closed");
	}

	/**
	 * Fails a statement taken in a transaction that has already timed out.
	 */
	protected void checkAndApplyRemainingTXTimeout(Statement stmt) throws SQLException {
		try {
			// Any transaction bound to the calling thread is looked up. With no transaction, the
			// statement is accepted.
			Transaction tx = TxHelper.getTransactionManager().getTransaction();
			if (tx != null && TMCommonService.isTxTimeout(tx))
				throw new SQLException("the transaction of " + handleName + " has timed out");
		} catch (SQLException e) {
			// Only the timeout SQLException is passed on. Any other failure of the lookup is
			// swallowed, so statements still work without a transaction manager.
			throw e;
		} catch (Exception e) {
			// no transaction manager in this process
		}
	}

	/**
	 * Runs on the raw driver statement before it is wrapped. If setting the fetch size or the
	 * timeout check fails, the statement is closed so it is not left open with no owner. Any close
	 * error is attached to the original exception as suppressed.
	 */
	private Statement prepared(Statement stmt) throws SQLException {
		try {
			if (defaultRowPrefetch > 0)
				stmt.setFetchSize(defaultRowPrefetch);
			checkAndApplyRemainingTXTimeout(stmt);
		} catch (SQLException e) {
			try {
				stmt.close();
			} catch (SQLException closeError) {
				e.addSuppressed(closeError);
			}
			throw e;
		}
		return stmt;
	}

	private Statement wrap(Statement stmt) throws SQLException {
		prepared(stmt);
		// When the flag is off, the caller gets the driver's statement itself, and its
		// getConnection returns the driver connection rather than this handle.
		return shouldUseStatementWrapper ? new StatementWrapper(this, stmt) : stmt;
	}

	private PreparedStatement wrap(PreparedStatement stmt) throws SQLException {
		prepared(stmt);
		return shouldUseStatementWrapper ? new PreparedStatementWrapper(this, stmt) : stmt;
	}

	private CallableStatement wrap(CallableStatement stmt) throws SQLException {
		prepared(stmt);
		return shouldUseStatementWrapper ? new CallableStatementWrapper(this, stmt) : stmt;
	}

	public Statement createStatement() throws SQLException {
		// The driver statement is created only after both checks pass, so a closed handle never
		// opens a new driver statement.
		checkStatus(true, true);
		return wrap(actualConn.createStatement());
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.createStatement(resultSetType, resultSetConcurrency));
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareStatement(sql));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareStatement(sql, autoGeneratedKeys));
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareStatement(sql, columnIndexes));
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareStatement(sql, columnNames));
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareCall(sql));
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareCall(sql, resultSetType, resultSetConcurrency));
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		checkStatus(true, true);
		return wrap(actualConn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
	}

	public void close() throws SQLException {
		// A repeated close returns at once, so the driver connection is closed at most once
		// through this handle.
		if (closed)
			return;
		// Set before the driver call, so the handle counts as closed even if the driver's close
		// throws.
		closed = true;
		actualConn.close();
	}

	public boolean isClosed() throws SQLException {
		// Also true when the driver connection was closed underneath this handle while the closed
		// flag is still false.
		return closed || actualConn.isClosed();
	}

	public String toString() {
		return handleName;
	}

	// The other methods go to the driver connection.
	public String nativeSQL(String arg0) throws SQLException {
		// From here on, calls check only the closed flag of this handle and leave the forced-close
		// state of the physical connection to the driver.
		checkStatus(true, false);
		return actualConn.nativeSQL(arg0);
	}

	public void setAutoCommit(boolean arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setAutoCommit(arg0);
	}

	public boolean getAutoCommit() throws SQLException {
		checkStatus(true, false);
		return actualConn.getAutoCommit();
	}

	public void commit() throws SQLException {
		checkStatus(true, false);
		actualConn.commit();
	}

	public void rollback() throws SQLException {
		checkStatus(true, false);
		actualConn.rollback();
	}

	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
		checkStatus(true, false);
		return actualConn.getMetaData();
	}

	public void setReadOnly(boolean arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setReadOnly(arg0);
	}

	public boolean isReadOnly() throws SQLException {
		checkStatus(true, false);
		return actualConn.isReadOnly();
	}

	public void setCatalog(String arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setCatalog(arg0);
	}

	public String getCatalog() throws SQLException {
		checkStatus(true, false);
		return actualConn.getCatalog();
	}

	public void setTransactionIsolation(int arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setTransactionIsolation(arg0);
	}

	public int getTransactionIsolation() throws SQLException {
		checkStatus(true, false);
		return actualConn.getTransactionIsolation();
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		checkStatus(true, false);
		return actualConn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		checkStatus(true, false);
		actualConn.clearWarnings();
	}

	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
		checkStatus(true, false);
		return actualConn.getTypeMap();
	}

	public void setTypeMap(java.util.Map<String, Class<?>> arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setTypeMap(arg0);
	}

	public void setHoldability(int arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setHoldability(arg0);
	}

	public int getHoldability() throws SQLException {
		checkStatus(true, false);
		return actualConn.getHoldability();
	}

	public java.sql.Savepoint setSavepoint() throws SQLException {
		checkStatus(true, false);
		return actualConn.setSavepoint();
	}

	public java.sql.Savepoint setSavepoint(String arg0) throws SQLException {
		checkStatus(true, false);
		return actualConn.setSavepoint(arg0);
	}

	public void rollback(java.sql.Savepoint arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.rollback(arg0);
	}

	public void releaseSavepoint(java.sql.Savepoint arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.releaseSavepoint(arg0);
	}

	public java.sql.Clob createClob() throws SQLException {
		checkStatus(true, false);
		return actualConn.createClob();
	}

	public java.sql.Blob createBlob() throws SQLException {
		checkStatus(true, false);
		return actualConn.createBlob();
	}

	public java.sql.NClob createNClob() throws SQLException {
		checkStatus(true, false);
		return actualConn.createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		checkStatus(true, false);
		return actualConn.createSQLXML();
	}

	public boolean isValid(int arg0) throws SQLException {
		// Not checked, so it can be called on a closed handle and reports whatever the driver
		// says.
		return actualConn.isValid(arg0);
	}

	public void setClientInfo(String arg0, String arg1) throws java.sql.SQLClientInfoException {
		// The setClientInfo overloads skip checkStatus because they may throw only
		// SQLClientInfoException, which checkStatus's plain SQLException is not.
		actualConn.setClientInfo(arg0, arg1);
	}

	public void setClientInfo(java.util.Properties arg0) throws java.sql.SQLClientInfoException {
		actualConn.setClientInfo(arg0);
	}

	public String getClientInfo(String arg0) throws SQLException {
		checkStatus(true, false);
		return actualConn.getClientInfo(arg0);
	}

	public java.util.Properties getClientInfo() throws SQLException {
		checkStatus(true, false);
		return actualConn.getClientInfo();
	}

	public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		checkStatus(true, false);
		return actualConn.createArrayOf(arg0, arg1);
	}

	public java.sql.Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		checkStatus(true, false);
		return actualConn.createStruct(arg0, arg1);
	}

	public void setSchema(String arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.setSchema(arg0);
	}

	public String getSchema() throws SQLException {
		checkStatus(true, false);
		return actualConn.getSchema();
	}

	public void abort(java.util.concurrent.Executor arg0) throws SQLException {
		checkStatus(true, false);
		actualConn.abort(arg0);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
		checkStatus(true, false);
		actualConn.setNetworkTimeout(arg0, arg1);
	}

	public int getNetworkTimeout() throws SQLException {
		checkStatus(true, false);
		return actualConn.getNetworkTimeout();
	}

	public <T> T unwrap(Class<T> arg0) throws SQLException {
		// Unwrapping goes straight to the driver connection. It neither checks status nor
		// recognizes this handle's own class.
		return actualConn.unwrap(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return actualConn.isWrapperFor(arg0);
	}
}
