/*
 * Wraps a driver's PreparedStatement so that a connection's statement cache can reuse it across
 * handles. While caching is on, close keeps the driver's statement open. It marks the wrapper
 * closed and clears the bound parameters and the queued batch, so whoever reuses the statement
 * starts empty. realClose is what really ends the driver's statement, and SimpleLRUCache calls it
 * when it drops an entry. setJeusConnection and setIsClosed let a kept wrapper be rebound and
 * marked open before it is handed out again, while every other call goes straight to the driver's
 * statement.
 */
package jeus.jdbc.stmt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared statement wrapper that a connection's statement cache can keep: while caching is
 * enabled, close only marks it closed, and the cache hands it to the next handle that prepares the
 * same SQL. realClose closes the driver's statement.
 */
public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {
	/**
	 * Typed as PreparedStatement; the constructor passes the same object to StatementWrapper as
	 * well.
	 */
	private final PreparedStatement helper;
	/**
	 * False by default, so a wrapper closes like a plain statement until setCacheEnabled(true) is
	 * called.
	 */
	private boolean cacheEnabled;

	public PreparedStatementWrapper(Connection connection, PreparedStatement helper) {
		super(connection, helper);
		this.helper = helper;
	}

	/**
	 * Only decides which branch the next close takes; changing it does nothing to the driver's
	 * statement by itself.
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Binds a cached statement to the handle that takes it next.
	 */
	public void setJeusConnection(Connection connection) {
		// Replaces the connection field inherited from StatementWrapper, which the constructor
		// first set. A wrapper reused without this call still carries the handle it was created
		// for.
		this.connection = connection;
	}

	/**
	 * Sets the inherited closed flag directly, with no call to the driver. This lets a wrapper
	 * that a cached close marked closed be marked open again before reuse.
	 */
	public void setIsClosed(boolean closed) {
		isClosed = closed;
	}

	public void close() throws SQLException {
		if (!cacheEnabled) {
			// Without caching, the inherited close handles the whole job.
			super.close();
			return;
		}
		// The wrapper is marked closed first, then the driver's statement is reset.
		// clearParameters and clearBatch drop the values and queued rows, so the next user of the
		// cached statement does not run with the previous bindings. If either clear throws, the
		// wrapper already counts as closed while the driver's statement stays open.
		isClosed = true;
		helper.clearParameters();
		helper.clearBatch();
	}

	/**
	 * Closes the driver's statement whatever cacheEnabled says. SimpleLRUCache calls this on
	 * eviction and on clear and discards any SQLException it throws.
	 */
	public void realClose() throws SQLException {
		isClosed = true;
		helper.close();
	}

	/**
	 * The result set comes back from the driver without a pool wrapper.
	 */
	public java.sql.ResultSet executeQuery() throws SQLException {
		return helper.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return helper.executeUpdate();
	}

	public void setNull(int arg0, int arg1) throws SQLException {
		helper.setNull(arg0, arg1);
	}

	public void setBoolean(int arg0, boolean arg1) throws SQLException {
		helper.setBoolean(arg0, arg1);
	}

	public void setByte(int arg0, byte arg1) throws SQLException {
		helper.setByte(arg0, arg1);
	}

	public void setShort(int arg0, short arg1) throws SQLException {
		helper.setShort(arg0, arg1);
	}

	public void setInt(int arg0, int arg1) throws SQLException {
		helper.setInt(arg0, arg1);
	}

	public void setLong(int arg0, long arg1) throws SQLException {
		helper.setLong(arg0, arg1);
	}

	public void setFloat(int arg0, float arg1) throws SQLException {
		helper.setFloat(arg0, arg1);
	}

	public void setDouble(int arg0, double arg1) throws SQLException {
		helper.setDouble(arg0, arg1);
	}

	public void setBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
		helper.setBigDecimal(arg0, arg1);
	}

	public void setString(int arg0, String arg1) throws SQLException {
		helper.setString(arg0, arg1);
	}

	public void setBytes(int arg0, byte[] arg1) throws SQLException {
		helper.setBytes(arg0, arg1);
	}

	public void setDate(int arg0, java.sql.Date arg1) throws SQLException {
		helper.setDate(arg0, arg1);
	}

	public void setTime(int arg0, java.sql.Time arg1) throws SQLException {
		helper.setTime(arg0, arg1);
	}

	public void setTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
		helper.setTimestamp(arg0, arg1);
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.setAsciiStream(arg0, arg1, arg2);
	}

	public void setUnicodeStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.setUnicodeStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.setBinaryStream(arg0, arg1, arg2);
	}

	/**
	 * This is the same driver call a cached close makes, here at the application's own request.
	 */
	public void clearParameters() throws SQLException {
		helper.clearParameters();
	}

	public void setObject(int arg0, Object arg1, int arg2) throws SQLException {
		helper.setObject(arg0, arg1, arg2);
	}

	public void setObject(int arg0, Object arg1) throws SQLException {
		helper.setObject(arg0, arg1);
	}

	public boolean execute() throws SQLException {
		return helper.execute();
	}

	/**
	 * Queues the current bindings as one batch row on the driver's statement. A cached close
	 * throws away any queued rows through clearBatch.
	 */
	public void addBatch() throws SQLException {
		helper.addBatch();
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
		helper.setCharacterStream(arg0, arg1, arg2);
	}

	public void setRef(int arg0, java.sql.Ref arg1) throws SQLException {
		helper.setRef(arg0, arg1);
	}

	public void setBlob(int arg0, java.sql.Blob arg1) throws SQLException {
		helper.setBlob(arg0, arg1);
	}

	public void setClob(int arg0, java.sql.Clob arg1) throws SQLException {
		helper.setClob(arg0, arg1);
	}

	public void setArray(int arg0, java.sql.Array arg1) throws SQLException {
		helper.setArray(arg0, arg1);
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return helper.getMetaData();
	}

	public void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
		helper.setDate(arg0, arg1, arg2);
	}

	public void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
		helper.setTime(arg0, arg1, arg2);
	}

	public void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
		helper.setTimestamp(arg0, arg1, arg2);
	}

	public void setNull(int arg0, int arg1, String arg2) throws SQLException {
		helper.setNull(arg0, arg1, arg2);
	}

	public void setURL(int arg0, java.net.URL arg1) throws SQLException {
		helper.setURL(arg0, arg1);
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		return helper.getParameterMetaData();
	}

	public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		helper.setRowId(arg0, arg1);
	}

	public void setNString(int arg0, String arg1) throws SQLException {
		helper.setNString(arg0, arg1);
	}

	public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setNCharacterStream(arg0, arg1, arg2);
	}

	public void setNClob(int arg0, java.sql.NClob arg1) throws SQLException {
		helper.setNClob(arg0, arg1);
	}

	public void setClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setClob(arg0, arg1, arg2);
	}

	public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setBlob(arg0, arg1, arg2);
	}

	public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setNClob(arg0, arg1, arg2);
	}

	public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
		helper.setSQLXML(arg0, arg1);
	}

	public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
		helper.setObject(arg0, arg1, arg2, arg3);
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setAsciiStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setBinaryStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setCharacterStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.setAsciiStream(arg0, arg1);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.setBinaryStream(arg0, arg1);
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		helper.setCharacterStream(arg0, arg1);
	}

	public void setNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		helper.setNCharacterStream(arg0, arg1);
	}

	public void setClob(int arg0, java.io.Reader arg1) throws SQLException {
		helper.setClob(arg0, arg1);
	}

	public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.setBlob(arg0, arg1);
	}

	public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
		helper.setNClob(arg0, arg1);
	}
}
