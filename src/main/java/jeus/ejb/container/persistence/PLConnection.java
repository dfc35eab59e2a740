/*
 * Wraps a pooled JDBC connection for the CMP persistence layer and forwards each Connection call
 * to it after checking a local closed flag. Every method but isClosed and the two setClientInfo
 * methods fails with localized message 3328 once the wrapper is closed, instead of reaching the
 * pooled connection. PersistenceLayer.getConnection builds one wrapper per request with a vendor
 * code from its driver constants. When it began a container transaction for work outside a
 * transaction, it marks the wrapper for virtual auto-commit, and close() then commits that
 * transaction. prepareStatementWithType adds Oracle column type definitions for result fetching.
 */
package jeus.ejb.container.persistence;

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
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.transaction.UserTransaction;

import jeus.jdbc.connectionpool.JeusSQLException;
import jeus.transaction.UserTransactionImpl;
import jeus.util.ErrorMsgManager;

import oracle.jdbc.OracleStatement;

public final class PLConnection implements Connection {

	/**
	 * Wrapped pool connection that every forwarding call goes to; close() reaches it at most once,
	 * because a second close fails before touching it.
	 */
	private Connection con = null;
	/**
	 * Set only by close() and never cleared, so a wrapper cannot be reopened; each guarded method
	 * tests it first.
	 */
	private boolean closed = false;
	/**
	 * Vendor code taken from PersistenceLayer's driver constants; only ORACLE_DRIVER changes
	 * behavior here, in prepareStatementWithType.
	 */
	private int driver;
	/**
	 * Indicates whether UserTransaction is used in the case of virtual auto-committing ending.
	 **/
	private boolean virtualAutoCommit = false;

	/**
	 * Neither argument is checked; a null connection would surface as a NullPointerException on
	 * the first forwarded call.
	 */
	public PLConnection(Connection con, int driver) {
		this.con = con;
		this.driver = driver;
	}

	public Statement createStatement() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.prepareStatement(sql);
	}

	/**
	 * Prepares sql and, on Oracle only, uses OracleStatement.defineColumnType to tell the driver
	 * which JDBC type to fetch each result column as. Position i of typeIDs gives column i+1,
	 * since JDBC columns count from 1. For example, {Types.INTEGER, 2000} defines column 1 as
	 * INTEGER and column 2 as LONGVARBINARY. On other drivers typeIDs is never read, so it may
	 * even be null there.
	 */
	public PreparedStatement prepareStatementWithType(String sql, int[] typeIDs) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		PreparedStatement stat;

		stat = con.prepareStatement(sql);

		// The casts below assume that the Oracle vendor code means the pool hands out Oracle
		// driver statements; any other statement class would fail with ClassCastException.
		if (driver == PersistenceLayer.ORACLE_DRIVER) {
			for (int i = 0; i < typeIDs.length; i++) {
				switch (typeIDs[i]) {
					// type id 2000 is fetched as long raw data
					case 2000:
						((OracleStatement) stat).defineColumnType(i + 1, Types.LONGVARBINARY);
					break;
					default:
						((OracleStatement) stat).defineColumnType(i + 1, typeIDs[i]);
					break;
				}
			}
		}

		return stat;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.nativeSQL(sql);
	}

	/**
	 * Changes auto-commit on the wrapped connection only and leaves virtualAutoCommit alone, so a
	 * wrapper marked for virtual auto-commit still commits its container transaction on close.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.getAutoCommit();
	}

	/**
	 * Commits the wrapped connection's local work only; the container transaction behind virtual
	 * auto-commit is ended in close(), not here.
	 */
	public void commit() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.commit();
	}

	public void rollback() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.rollback();
	}

	/**
	 * Closes once; a second call fails with message 3328. When virtual auto-commit is set, the
	 * container transaction that PersistenceLayer began is committed after the physical close,
	 * whether or not that close succeeded. Any failure in that commit becomes JeusSQLException
	 * 3329.
	 */
	public void close() throws SQLException {

		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		// The flag is set before the physical close, so the wrapper counts as closed even if
		// con.close() throws, and the commit below still runs.
		closed = true;

		try {
			con.close();
		} finally {
			// If con.close() threw and the commit then throws too, the commit's JeusSQLException
			// replaces the close exception, because an exception thrown from a finally block
			// supersedes the pending one.
			if (virtualAutoCommit) {
				try {
					// A fresh UserTransactionImpl commits the transaction associated with the
					// calling thread, per JTA. That is the one begun in
					// PersistenceLayer.getConnection only when close runs on that same thread.
					UserTransaction userTx = new UserTransactionImpl();
					userTx.commit();
				} catch (Throwable ex) {
					throw new JeusSQLException(3329, ex);
				}
			}
		}
	}

	/**
	 * Reports only this wrapper's flag without asking the wrapped connection, and is the one state
	 * query that still works after close.
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {

		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {

		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		con.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}

		return con.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map getTypeMap() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		con.setTypeMap(map);
	}

    /**
     * One-way switch that nothing resets; PersistenceLayer.getConnection calls it right after
     * wrapping a connection for which it began a container transaction.
     */
    public void setVirtualAutoCommit() throws SQLException {
        if (closed) {
            throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
        }
        virtualAutoCommit = true;
    }

	public void setHoldability(int i) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		con.setHoldability(i);
 	}

	public int getHoldability() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.getHoldability();
 	}

	public Savepoint setSavepoint() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.setSavepoint(name);
	}

	public void rollback(Savepoint s) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		con.rollback(s);
	}

	public void releaseSavepoint(Savepoint s) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		con.releaseSavepoint(s);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.prepareStatement( sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes	) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames	) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.prepareStatement(sql, columnNames);
	}

	/**
	 * Both wrapper queries are answered by the wrapped connection; this class's own type is not
	 * considered.
	 */
	public boolean isWrapperFor(java.lang.Class<?>iface ) throws SQLException{
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.isWrapperFor(iface);
	}

	public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException{
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
 		}
		return con.unwrap(iface);
	}
	
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.createArrayOf(typeName, elements);
	}
	public Blob createBlob() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.createBlob();
	}
	public Clob createClob() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.createClob();
	}
	public NClob createNClob() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.createNClob();
	}
	public SQLXML createSQLXML() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.createSQLXML();
	}
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.createStruct(typeName, attributes);
	}
	public Properties getClientInfo() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.getClientInfo();
	}
	public String getClientInfo(String name) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.getClientInfo(name);
	}
	/**
	 * The declared SQLClientInfoException leaves no room to throw the plain SQLException that the
	 * other methods use for message 3328. These two methods forward to the wrapped connection
	 * without testing closed.
	 */
	public void setClientInfo(Properties properties)  throws SQLClientInfoException {
		con.setClientInfo(properties);
	}
	public void setClientInfo(String name, String value) throws SQLClientInfoException  {
		con.setClientInfo(name, value);
	}
	public boolean isValid(int timeOut) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.isValid(timeOut);
	}
	public void setSchema(String schema) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		con.setSchema(schema);
	}
	public String getSchema() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.getSchema();
	}
	/**
	 * Aborts the wrapped connection but leaves closed false, and it skips the virtual auto-commit
	 * step that only close() performs.
	 */
	public void abort(Executor executor) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		con.abort(executor);
	}
	
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		con.setNetworkTimeout(executor, milliseconds);
	}
	
	public int getNetworkTimeout() throws SQLException {
		if (closed) {
			throw new SQLException(ErrorMsgManager.getLocalizedString(3328));
		}
		return con.getNetworkTimeout();
	}
}
