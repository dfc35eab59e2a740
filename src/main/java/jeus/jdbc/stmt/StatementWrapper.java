/*
 * Hands callers a statement that reports a chosen connection handle while a driver statement does
 * the real work. Each call except getConnection, close and isClosed passes straight to the driver
 * statement and returns its result or exception unchanged. Closed state comes from two places: a
 * local flag that close sets, and the driver statement's own state.
 */
package jeus.jdbc.stmt;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement whose getConnection gives the connection handle it was made from, not the driver's
 * connection. Every other call goes to the driver's statement.
 */
public class StatementWrapper implements Statement {
	/**
	 * Returned by getConnection as is, even after close. It is protected and not final, so a
	 * subclass may replace it.
	 */
	protected Connection connection;
	/**
	 * The driver statement behind every delegated call. Apart from the handle and the local closed
	 * flag, all statement state lives here.
	 */
	private final Statement helper;
	/**
	 * Set only by close in this class and never cleared. It is read together with the driver
	 * statement's state in isClosed.
	 */
	protected boolean isClosed;

	/**
	 * Both references are stored without checks. A null helper shows up only on the first
	 * delegated call, as a NullPointerException.
	 */
	public StatementWrapper(Connection connection, Statement helper) {
		this.connection = connection;
		this.helper = helper;
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * The flag is set before delegating. If the driver's close throws, this wrapper still reports
	 * itself closed.
	 */
	public void close() throws SQLException {
		isClosed = true;
		helper.close();
	}

	/**
	 * True if either side is closed, so a driver statement that closed itself, for example after
	 * closeOnCompletion, also counts as closed here.
	 */
	public boolean isClosed() throws SQLException {
		return isClosed || helper.isClosed();
	}

	/**
	 * Result sets from the driver statement are returned as they are, with no wrapper around them.
	 */
	public java.sql.ResultSet executeQuery(String arg0) throws SQLException {
		return helper.executeQuery(arg0);
	}

	public int executeUpdate(String arg0) throws SQLException {
		return helper.executeUpdate(arg0);
	}

	public int getMaxFieldSize() throws SQLException {
		return helper.getMaxFieldSize();
	}

	public void setMaxFieldSize(int arg0) throws SQLException {
		helper.setMaxFieldSize(arg0);
	}

	public int getMaxRows() throws SQLException {
		return helper.getMaxRows();
	}

	public void setMaxRows(int arg0) throws SQLException {
		helper.setMaxRows(arg0);
	}

	public void setEscapeProcessing(boolean arg0) throws SQLException {
		helper.setEscapeProcessing(arg0);
	}

	public int getQueryTimeout() throws SQLException {
		return helper.getQueryTimeout();
	}

	public void setQueryTimeout(int arg0) throws SQLException {
		helper.setQueryTimeout(arg0);
	}

	public void cancel() throws SQLException {
		helper.cancel();
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		return helper.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		helper.clearWarnings();
	}

	public void setCursorName(String arg0) throws SQLException {
		helper.setCursorName(arg0);
	}

	public boolean execute(String arg0) throws SQLException {
		return helper.execute(arg0);
	}

	public java.sql.ResultSet getResultSet() throws SQLException {
		return helper.getResultSet();
	}

	public int getUpdateCount() throws SQLException {
		return helper.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException {
		return helper.getMoreResults();
	}

	public void setFetchDirection(int arg0) throws SQLException {
		helper.setFetchDirection(arg0);
	}

	public int getFetchDirection() throws SQLException {
		return helper.getFetchDirection();
	}

	public void setFetchSize(int arg0) throws SQLException {
		helper.setFetchSize(arg0);
	}

	public int getFetchSize() throws SQLException {
		return helper.getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return helper.getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return helper.getResultSetType();
	}

	public void addBatch(String arg0) throws SQLException {
		helper.addBatch(arg0);
	}

	public void clearBatch() throws SQLException {
		helper.clearBatch();
	}

	public int[] executeBatch() throws SQLException {
		return helper.executeBatch();
	}

	public boolean getMoreResults(int arg0) throws SQLException {
		return helper.getMoreResults(arg0);
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		return helper.getGeneratedKeys();
	}

	public int executeUpdate(String arg0, int arg1) throws SQLException {
		return helper.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, int[] arg1) throws SQLException {
		return helper.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, String[] arg1) throws SQLException {
		return helper.executeUpdate(arg0, arg1);
	}

	public boolean execute(String arg0, int arg1) throws SQLException {
		return helper.execute(arg0, arg1);
	}

	public boolean execute(String arg0, int[] arg1) throws SQLException {
		return helper.execute(arg0, arg1);
	}

	public boolean execute(String arg0, String[] arg1) throws SQLException {
		return helper.execute(arg0, arg1);
	}

	public int getResultSetHoldability() throws SQLException {
		return helper.getResultSetHoldability();
	}

	public void setPoolable(boolean arg0) throws SQLException {
		helper.setPoolable(arg0);
	}

	public boolean isPoolable() throws SQLException {
		return helper.isPoolable();
	}

	/**
	 * The local flag is left alone here. Any closing that follows shows up through the driver
	 * statement in isClosed.
	 */
	public void closeOnCompletion() throws SQLException {
		helper.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return helper.isCloseOnCompletion();
	}

	/**
	 * Both unwrap and isWrapperFor are answered by the driver statement alone; this wrapper's own
	 * type is not checked first.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return helper.unwrap(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return helper.isWrapperFor(arg0);
	}
}
