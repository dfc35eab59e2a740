/*
 * Wraps a pooled connection and the logical Connection obtained from it, on behalf of a
 * ConnectionPool, and registers itself as a managed resource through a JDBCResource built at
 * construction. The close path checks the logical connection's state, closes it, asks the pool to
 * force-close the pooled connection if closing throws, and then removes the pool's timer and the
 * InvocationManager registration. The classic Connection operations are rejected with an
 * SQLException carrying message _219. isClosed and the JDBC 4.0/4.1 methods pass straight through
 * to the logical connection.
 */
package jeus.jdbc.connectionpool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

import javax.sql.PooledConnection;

import jeus.server.enginecontainer.InvocationManager;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.trace.ManagedResource;

/**
 * Implements ManagedResourceContainer so that getManagedResource can expose the JDBCResource
 * created in the constructor.
 */
public class ConnectionHandle implements Connection, ManagedResourceContainer
{
	/**
	 * Pooled connection this handle came from; it is the identity used by equals and the key
	 * passed to the pool when closing.
	 */
	protected PooledConnection pcon;
	/**
	 * Logical connection; every call that is not rejected ends up here.
	 */
	protected Connection con;
	/**
	 * Pool that owns pcon and is told about timer removal and forced closes.
	 */
	protected ConnectionPool connectionpool;

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");
	/**
	 * Built once per handle and not reassigned, so close deregisters the same object that
	 * getManagedResource returns.
	 */
	private JDBCResource managedResource;

	/**
	 * Stores the three references without checks; a null con would only surface later, as a
	 * NullPointerException from isClosed or close.
	 */
	public ConnectionHandle(PooledConnection pcon, Connection con, ConnectionPool connectionpool)
	{
		this.pcon = pcon;
		this.con = con;
		this.connectionpool = connectionpool;
		managedResource = new JDBCResource(this, pcon);
	}

	/**
	 * Gives callers the logical connection directly, so none of the _219 rejections below apply to
	 * calls made on the returned object.
	 */
	public Connection getRealConnection()
	{
		return con;
	}

	/**
	 * True only when the argument is a PooledConnection equal to pcon, so a handle is matched
	 * against the pooled connection it wraps rather than against another handle.
	 */
	public boolean equals(Object obj)
	{
		return (obj instanceof PooledConnection) && pcon.equals(obj);
	}

	/**
	 * Closes the logical connection exactly once per handle and releases this handle's pool timer
	 * and invocation registration.
	 */
	public void close() throws SQLException
	{
		// A second close fails this check and the caller gets the exception; the pooled
		// connection, already back in the pool, is left alone.
		if (con.isClosed())
		{
			// The level check keeps the logp call from running when level _223 is disabled.
			if (logger.isLoggable(JeusMessage_JDBC._223_LEVEL)) {
				logger.logp(JeusMessage_JDBC._223_LEVEL, "ConnectionHandle", "close", JeusMessage_JDBC._223);
			}
			// The thrown exception uses the localized text of _223, the same key that was just
			// logged.
			throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._223));
		}

		try
		{
			// Only the logical connection is closed here; pcon is touched by this method only
			// through the pool calls in the catch and finally blocks.
			con.close();
		}
		catch (Throwable se)
		{
			// Catching Throwable means errors as well as SQLExceptions end up here; nothing is
			// rethrown, so a failed close still returns normally to the caller once the finally
			// block has run.
			if (logger.isLoggable(JeusMessage_JDBC._220_LEVEL)) {
				logger.logp(JeusMessage_JDBC._220_LEVEL, "ConnectionHandle", "close", JeusMessage_JDBC._220, se);
			}

			// any failure while closing discards the pooled connection
			connectionpool.forcedConnectionClose(pcon, null);
		}
		finally
		{
			// This runs on every path past the closed check, including a failed close, so the pool
			// timer and the invocation registration are always released.
			connectionpool.removeConnectionTimer(pcon);
			// Deregisters the JDBCResource created in the constructor; the timer removal just
			// before it is keyed on pcon.
			InvocationManager.removeResource(managedResource);
		}

	}
	
	// the handle only supports closing and checking the closed state; everything else is rejected
  public Statement createStatement() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public PreparedStatement prepareStatement(String sql) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public CallableStatement prepareCall(String sql) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public String nativeSQL(String sql) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void setAutoCommit(boolean autoCommit) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public boolean getAutoCommit() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void commit() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void rollback() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	/**
	 * Not rejected like its neighbours; it delegates to con and is the same check close uses to
	 * detect a second close.
	 */
	public boolean isClosed() throws SQLException
		{return con.isClosed();}
	public DatabaseMetaData getMetaData() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void setReadOnly(boolean readOnly) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public boolean isReadOnly() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void setCatalog(String catalog) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public String getCatalog() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void setTransactionIsolation(int level) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public int getTransactionIsolation() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public SQLWarning getWarnings() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void clearWarnings() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public Map getTypeMap() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void setTypeMap(Map map) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void setHoldability(int holdability) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public int getHoldability() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public Savepoint setSavepoint() throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public Savepoint setSavepoint(String name) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void rollback(Savepoint savepoint) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public void releaseSavepoint(Savepoint savepoint) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
		{throw new SQLException(ErrorMsgManager.getLocalizedString(JeusMessage_JDBC._219));}

  /**
   * Returns the JDBCResource that close removes from the InvocationManager.
   */
  public ManagedResource getManagedResource()
  {
    return managedResource;
  }

	// JDBC 4.0/4.1 methods, delegated to the logical connection.

	public java.sql.Clob createClob() throws SQLException {
		// Each call from here down reaches con directly, with no closed-state check in this class;
		// what happens after close depends on con.
		return con.createClob();
	}

	public java.sql.Blob createBlob() throws SQLException {
		return con.createBlob();
	}

	public java.sql.NClob createNClob() throws SQLException {
		return con.createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		return con.createSQLXML();
	}

	/**
	 * Under the JDBC contract arg0 is a timeout in seconds, where 0 means no timeout and a
	 * negative value raises SQLException.
	 */
	public boolean isValid(int arg0) throws SQLException {
		return con.isValid(arg0);
	}

	/**
	 * Under the JDBC contract failures are reported as SQLClientInfoException, which is what this
	 * signature declares.
	 */
	public void setClientInfo(String arg0, String arg1) throws java.sql.SQLClientInfoException {
		con.setClientInfo(arg0, arg1);
	}

	public void setClientInfo(java.util.Properties arg0) throws java.sql.SQLClientInfoException {
		con.setClientInfo(arg0);
	}

	public String getClientInfo(String arg0) throws SQLException {
		return con.getClientInfo(arg0);
	}

	public java.util.Properties getClientInfo() throws SQLException {
		return con.getClientInfo();
	}

	public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return con.createArrayOf(arg0, arg1);
	}

	public java.sql.Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return con.createStruct(arg0, arg1);
	}

	public void setSchema(String arg0) throws SQLException {
		con.setSchema(arg0);
	}

	public String getSchema() throws SQLException {
		return con.getSchema();
	}

	/**
	 * Aborting goes through con only, so the pool timer and the invocation registration that close
	 * releases are not touched here.
	 */
	public void abort(java.util.concurrent.Executor arg0) throws SQLException {
		con.abort(arg0);
	}

	/**
	 * Under the JDBC contract arg1 is in milliseconds, with 0 meaning no limit.
	 */
	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
		con.setNetworkTimeout(arg0, arg1);
	}

	public int getNetworkTimeout() throws SQLException {
		return con.getNetworkTimeout();
	}

	/**
	 * Unwrapping is answered by con, not by this handle, so whether ConnectionHandle itself can be
	 * unwrapped to depends on the logical connection.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return con.unwrap(arg0);
	}

	/**
	 * Answered by con as well, so it agrees with unwrap above.
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return con.isWrapperFor(arg0);
	}
}
