/*
 * Wraps a driver PreparedStatement so it can stay in a statement cache across uses: close does
 * nothing, and only realClose closes the driver statement. Nearly every other method passes its
 * arguments straight to the driver statement and returns its result unchanged. A few methods wrap
 * what comes back. Result sets from queries, getResultSet and getGeneratedKeys become
 * JeusResultSet objects, and getConnection returns a JeusConnection around the driver's
 * connection.
 */
package jeus.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Implementation class of java.sql.PreparedStatement interface.
 */
public final class JeusPreparedStatement extends Object implements
        java.sql.PreparedStatement {
    /**
     * The driver statement that every call is forwarded to; it is never replaced after
     * construction.
     */
    private PreparedStatement helper;

    /**
     * Constructs a JeusPreparedStatement.
     */
    public JeusPreparedStatement(PreparedStatement helper) {
        super();
        // Kept as given with no null check, so a null driver statement fails only at the first
        // forwarded call.
        this.helper = helper;
    }

    public void setBoolean(int parameterIndex, boolean x)
            throws java.sql.SQLException {
        // Parameter setters forward the index unchanged, so it keeps the JDBC 1-based numbering,
        // and any range check is left to the driver.
        helper.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x)
            throws java.sql.SQLException {
        helper.setByte(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x)
            throws java.sql.SQLException {
        helper.setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws java.sql.SQLException {
        helper.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x)
            throws java.sql.SQLException {
        helper.setLong(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x)
            throws java.sql.SQLException {
        helper.setFloat(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x)
            throws java.sql.SQLException {
        helper.setDouble(parameterIndex, x);
    }

    public void setURL(int parameterIndex, java.net.URL x)
            throws java.sql.SQLException {
        helper.setURL(parameterIndex, x);
    }

    public void setTime(int parameterIndex, java.sql.Time x)
            throws java.sql.SQLException {
        helper.setTime(parameterIndex, x);
    }

    public void setTime(int parameterIndex, java.sql.Time x,
            java.util.Calendar cal) throws java.sql.SQLException {
        // The Calendar overloads of setTime, setDate and setTimestamp pass the calendar through,
        // so time zone handling is whatever the driver does with it.
        helper.setTime(parameterIndex, x, cal);
    }

    public boolean execute() throws java.sql.SQLException {
        // Returns the driver's flag directly; a result set produced this way is reached through
        // getResultSet, which wraps it.
        return helper.execute();
    }

    public java.sql.ResultSet executeQuery() throws java.sql.SQLException {
        // Each call wraps the driver's result set in a new JeusResultSet, so this method never
        // hands callers the driver's own result set object.
        return new JeusResultSet(helper.executeQuery());
    }

    public int executeUpdate() throws java.sql.SQLException {
        // The update count is returned as the driver gives it.
        return helper.executeUpdate();
    }

    public void setNull(int parameterIndex, int sqlType)
            throws java.sql.SQLException {
        helper.setNull(parameterIndex, sqlType);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName)
            throws java.sql.SQLException {
        // The type name form is forwarded as well; nothing here chooses between the two setNull
        // forms.
        helper.setNull(parameterIndex, sqlType, typeName);
    }

    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x)
            throws java.sql.SQLException {
        helper.setBigDecimal(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x)
            throws java.sql.SQLException {
        helper.setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x)
            throws java.sql.SQLException {
        helper.setBytes(parameterIndex, x);
    }

    public void setDate(int parameterIndex, java.sql.Date x)
            throws java.sql.SQLException {
        helper.setDate(parameterIndex, x);
    }

    public void setDate(int parameterIndex, java.sql.Date x,
            java.util.Calendar cal) throws java.sql.SQLException {
        helper.setDate(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x,
            java.util.Calendar cal) throws java.sql.SQLException {
        helper.setTimestamp(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x)
            throws java.sql.SQLException {
        helper.setTimestamp(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, java.io.InputStream x,
            int length) throws java.sql.SQLException {
        // The int length stream setters here and the long length and no-length forms further down
        // are separate driver calls; each forwards the stream without reading or buffering it.
        helper.setAsciiStream(parameterIndex, x, length);
    }

    public void setUnicodeStream(int parameterIndex, java.io.InputStream x,
            int length) throws java.sql.SQLException {
        helper.setUnicodeStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x,
            int length) throws java.sql.SQLException {
        helper.setBinaryStream(parameterIndex, x, length);
    }

    public void clearParameters() throws java.sql.SQLException {
        // Clears only the driver statement's parameters; since close does nothing, a cached
        // statement keeps its earlier parameters until this is called or they are overwritten.
        helper.clearParameters();
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType,
            int scale) throws java.sql.SQLException {
        // The three setObject overloads differ only in whether the target type and scale are
        // forwarded.
        helper.setObject(parameterIndex, x, targetSqlType, scale);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws java.sql.SQLException {
        helper.setObject(parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x)
            throws java.sql.SQLException {
        helper.setObject(parameterIndex, x);
    }

    public void addBatch() throws java.sql.SQLException {
        // Batch entries build up in the driver statement, so they survive this wrapper's close
        // until executeBatch or clearBatch is called.
        helper.addBatch();
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader,
            int length) throws java.sql.SQLException {
        helper.setCharacterStream(parameterIndex, reader, length);
    }

    public void setRef(int i, java.sql.Ref x) throws java.sql.SQLException {
        helper.setRef(i, x);
    }

    public void setBlob(int i, java.sql.Blob x) throws java.sql.SQLException {
        helper.setBlob(i, x);
    }

    public void setClob(int i, java.sql.Clob x) throws java.sql.SQLException {
        helper.setClob(i, x);
    }

    public void setArray(int i, java.sql.Array x) throws java.sql.SQLException {
        helper.setArray(i, x);
    }

    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        // Metadata is returned unwrapped, unlike result sets.
        return helper.getMetaData();
    }

    public java.sql.ParameterMetaData getParameterMetaData()
            throws java.sql.SQLException {
        return helper.getParameterMetaData();
    }

    /**
     * Does nothing; the statement stays cached and is closed by realClose().
     */
    public void close() throws SQLException {

    }

    public boolean execute(String arg0, int arg1) throws SQLException {
        // These overloads take SQL text and forward it to the same driver statement; among them,
        // only executeQuery(String) wraps its result.
        return helper.execute(arg0, arg1);
    }

    public boolean execute(String arg0) throws SQLException {
        return helper.execute(arg0);
    }

    public boolean execute(String arg0, String[] arg1) throws SQLException {
        return helper.execute(arg0, arg1);
    }

    public boolean execute(String arg0, int[] arg1) throws SQLException {
        return helper.execute(arg0, arg1);
    }

    public ResultSet executeQuery(String arg0) throws SQLException {
        // Wrapped the same way as the no-argument executeQuery.
        return new JeusResultSet(helper.executeQuery(arg0));
    }

    public int executeUpdate(String arg0) throws SQLException {
        return helper.executeUpdate(arg0);
    }

    public int executeUpdate(String arg0, String[] arg1) throws SQLException {
        return helper.executeUpdate(arg0, arg1);
    }

    public int executeUpdate(String arg0, int[] arg1) throws SQLException {
        return helper.executeUpdate(arg0, arg1);
    }

    public int executeUpdate(String arg0, int arg1) throws SQLException {
        return helper.executeUpdate(arg0, arg1);
    }

    public void addBatch(String arg0) throws SQLException {
        helper.addBatch(arg0);
    }

    public int getMaxFieldSize() throws SQLException {
        return helper.getMaxFieldSize();
    }

    public void setMaxFieldSize(int arg0) throws SQLException {
        // Limits, timeouts and fetch settings are stored on the driver statement and, since close
        // does nothing, stay on it for the next user of the cached statement.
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
        // Forwarded to the driver statement, so it acts on whatever that statement is running.
        helper.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return helper.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        helper.clearWarnings();
    }

    public void setCursorName(String arg0) throws SQLException {
        helper.setCursorName(arg0);
    }

    public ResultSet getResultSet() throws SQLException {
        ResultSet rs = helper.getResultSet();
        // Passes null through when the driver has no current result set, and wraps it otherwise.
        return rs == null ? null : new JeusResultSet(rs);
    }

    public int getUpdateCount() throws SQLException {
        return helper.getUpdateCount();
    }

    public boolean getMoreResults(int arg0) throws SQLException {
        return helper.getMoreResults(arg0);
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

    public void clearBatch() throws SQLException {
        helper.clearBatch();
    }

    public int[] executeBatch() throws SQLException {
        return helper.executeBatch();
    }

    public Connection getConnection() throws SQLException {
        // Builds a new JeusConnection around the driver statement's connection on every call, so
        // callers get a fresh wrapper rather than a shared connection object.
        return new JeusConnection(helper.getConnection());
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        // Wrapped directly, without the null check used in getResultSet.
        return new JeusResultSet(helper.getGeneratedKeys());
    }

    public int getResultSetHoldability() throws SQLException {
        return helper.getResultSetHoldability();
    }

    public void realClose() throws SQLException {
        // The only place this class closes the driver statement; JeusPooledConnection calls it for
        // each cached statement when it closes.
        helper.close();
    }

    // JDBC 4.0/4.1 methods, delegated to the driver statement.
    public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
        helper.setRowId(arg0, arg1);
    }

    public void setNString(int arg0, String arg1) throws SQLException {
        helper.setNString(arg0, arg1);
    }

    public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        // The long length forms pass the length through unchanged; no conversion to int happens
        // here.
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

    public boolean isClosed() throws SQLException {
        // Reports the driver statement's state, which close does not change; only realClose does.
        return helper.isClosed();
    }

    public void setPoolable(boolean arg0) throws SQLException {
        // The poolable hint goes to the driver statement; this wrapper's own caching does not read
        // it.
        helper.setPoolable(arg0);
    }

    public boolean isPoolable() throws SQLException {
        return helper.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        // Handled by the driver statement, so any closing it triggers happens on that statement
        // directly, without passing through this wrapper.
        helper.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return helper.isCloseOnCompletion();
    }

    public <T> T unwrap(Class<T> arg0) throws SQLException {
        // Answered by the driver statement, so this wrapper's own class is not considered by
        // unwrap or isWrapperFor.
        return helper.unwrap(arg0);
    }

    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        // Same delegation as unwrap, so it answers only for the driver statement and whatever that
        // statement wraps.
        return helper.isWrapperFor(arg0);
    }
}
