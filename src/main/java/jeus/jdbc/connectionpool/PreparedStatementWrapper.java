/*
 * Puts a driver PreparedStatement behind the pool's StatementWrapper and forwards every
 * PreparedStatement method to it with the same arguments and return value. The same driver object
 * is also handed to StatementWrapper. This class adds no checks or bookkeeping of its own, so any
 * added behaviour must be written into each forwarding method.
 */
package jeus.jdbc.connectionpool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {

	/**
	 * Same object handed to the superclass, kept here with its PreparedStatement type so the
	 * forwarding calls need no cast.
	 */
	private PreparedStatement helper;

	/**
	 * conWrapper goes only to the superclass; this class does not use it itself.
	 */
	public PreparedStatementWrapper(ConnectionWrapper conWrapper, PreparedStatement helper) {
		super(conWrapper, helper);
		this.helper = helper;
	}

	/**
	 * Parameter indices are JDBC's 1-based positions and pass through unchecked, so an
	 * out-of-range index fails with the driver's SQLException.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		helper.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		helper.setByte(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		helper.setShort(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		helper.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		helper.setLong(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		helper.setFloat(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		helper.setDouble(parameterIndex, x);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		helper.setURL(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		helper.setTime(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		helper.setTime(parameterIndex, x, cal);
	}

	/**
	 * Runs the driver statement directly; its result is returned as the driver gives it.
	 */
	public boolean execute() throws SQLException {
		return helper.execute();
	}

	/**
	 * The returned ResultSet is the driver's own object; this class does not wrap it.
	 */
	public ResultSet executeQuery() throws SQLException {
		return helper.executeQuery();
	}

	public int executeUpdate() throws SQLException {
		return helper.executeUpdate();
	}

	/**
	 * sqlType is a java.sql.Types code, passed straight to the driver.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		helper.setNull(parameterIndex, sqlType);
	}

	/**
	 * typeName names the SQL type, used for user-defined and REF parameters.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		helper.setNull(parameterIndex, sqlType, typeName);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		helper.setBigDecimal(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		helper.setString(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		helper.setBytes(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		helper.setDate(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		helper.setDate(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		helper.setTimestamp(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		helper.setTimestamp(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		helper.setAsciiStream(parameterIndex, x, length);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		helper.setUnicodeStream(parameterIndex, x, length);
	}

	/**
	 * The int length is the number of bytes the driver reads from the stream.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		helper.setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Clears the values held by the driver statement; the wrapper keeps no parameter state of its
	 * own, so nothing else needs resetting.
	 */
	public void clearParameters() throws SQLException {
		helper.clearParameters();
	}

	/**
	 * For a DECIMAL or NUMERIC target, scale sets the digits after the decimal point.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		helper.setObject(parameterIndex, x, targetSqlType, scale);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		helper.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		helper.setObject(parameterIndex, x);
	}

	/**
	 * Adds the current parameter set to the driver's batch; this class defines no executeBatch of
	 * its own.
	 */
	public void addBatch() throws SQLException {
		helper.addBatch();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		helper.setCharacterStream(parameterIndex, reader, length);
	}

	public void setRef(int i, Ref x) throws SQLException {
		helper.setRef(i, x);
	}

	public void setBlob(int i, Blob x) throws SQLException {
		helper.setBlob(i, x);
	}

	public void setClob(int i, Clob x) throws SQLException {
		helper.setClob(i, x);
	}

	public void setArray(int i, Array x) throws SQLException {
		helper.setArray(i, x);
	}

	/**
	 * Returns the driver's column metadata, which a driver may give as null when it cannot tell
	 * before execution.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return helper.getMetaData();
	}

	/**
	 * Describes the parameter markers as the driver reports them.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return helper.getParameterMetaData();
	}
	

	// JDBC 4.0/4.1 methods, delegated to the wrapped statement.
	public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		helper.setRowId(arg0, arg1);
	}

	public void setNString(int arg0, String arg1) throws SQLException {
		helper.setNString(arg0, arg1);
	}

	/**
	 * The long-length overloads differ from the int ones above only in the width of the length
	 * argument; both forward unchanged.
	 */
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

	public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setAsciiStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setBinaryStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setCharacterStream(arg0, arg1, arg2);
	}

	/**
	 * Overloads without a length let the driver read the stream to its end.
	 */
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

	/**
	 * As with the other length-free overloads, the driver reads the stream until it ends.
	 */
	public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.setBlob(arg0, arg1);
	}

	/**
	 * Last of the forwarding methods; like the rest it adds nothing around the driver call.
	 */
	public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
		helper.setNClob(arg0, arg1);
	}
}
