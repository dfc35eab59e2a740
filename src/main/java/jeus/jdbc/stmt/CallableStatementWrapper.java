/*
 * Exposes a driver's CallableStatement through the pool's prepared statement wrapper. A stored
 * procedure call therefore gets the same handle binding and cached close handling that
 * PreparedStatementWrapper gives. Every out-parameter registration, out-value read and setter by
 * parameter name here goes straight to the driver's statement. The constructor hands one driver
 * object to the superclass and keeps it here under its callable type. Each method in this class is
 * a single call on that object, and whatever it returns comes back from the driver as it is, not
 * wrapped by the pool.
 */
package jeus.jdbc.stmt;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The callable form of PreparedStatementWrapper.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {
	/**
	 * The same object the superclass holds, kept with its callable type so that the out-parameter
	 * and named-parameter calls need no cast. It is final, so it cannot drift from the statement
	 * that the inherited execute and close methods work on.
	 */
	private final CallableStatement helper;

	/**
	 * The connection goes up for the inherited handle binding. The statement must be the driver's
	 * callable one, because the superclass stores it as a PreparedStatement and this class calls
	 * it as a CallableStatement.
	 */
	public CallableStatementWrapper(Connection connection, CallableStatement helper) {
		super(connection, helper);
		this.helper = helper;
	}

	/**
	 * Under JDBC an out parameter is registered by its 1-based position and a java.sql.Types code
	 * before the statement runs. The registration is kept by the driver's statement, not by this
	 * wrapper.
	 */
	public void registerOutParameter(int arg0, int arg1) throws SQLException {
		helper.registerOutParameter(arg0, arg1);
	}

	/**
	 * The third argument is the scale for DECIMAL and NUMERIC out values, that is, the number of
	 * digits after the decimal point.
	 */
	public void registerOutParameter(int arg0, int arg1, int arg2) throws SQLException {
		helper.registerOutParameter(arg0, arg1, arg2);
	}

	/**
	 * Reports on the last value read through any getter here, since every getter and this check go
	 * to the same driver statement. The check must therefore directly follow the getter it refers
	 * to. For example, getInt(2) returning 0 followed by wasNull() returning true means the SQL
	 * value was NULL, not zero.
	 */
	public boolean wasNull() throws SQLException {
		return helper.wasNull();
	}

	/**
	 * The getters by index read out values after execute, by the 1-based position of the parameter
	 * in the call text, not by the position of a result column.
	 */
	public String getString(int arg0) throws SQLException {
		return helper.getString(arg0);
	}

	/**
	 * Like the other primitive getters, this returns the JDBC default (false, or 0 for the numeric
	 * ones) when the SQL value is NULL, so only wasNull can tell the two apart.
	 */
	public boolean getBoolean(int arg0) throws SQLException {
		return helper.getBoolean(arg0);
	}

	public byte getByte(int arg0) throws SQLException {
		return helper.getByte(arg0);
	}

	public short getShort(int arg0) throws SQLException {
		return helper.getShort(arg0);
	}

	public int getInt(int arg0) throws SQLException {
		return helper.getInt(arg0);
	}

	public long getLong(int arg0) throws SQLException {
		return helper.getLong(arg0);
	}

	public float getFloat(int arg0) throws SQLException {
		return helper.getFloat(arg0);
	}

	public double getDouble(int arg0) throws SQLException {
		return helper.getDouble(arg0);
	}

	/**
	 * This is the scale form of getBigDecimal, which JDBC marks deprecated. It is passed through
	 * unchanged, so any rounding is the driver's.
	 */
	public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		return helper.getBigDecimal(arg0, arg1);
	}

	public byte[] getBytes(int arg0) throws SQLException {
		return helper.getBytes(arg0);
	}

	public java.sql.Date getDate(int arg0) throws SQLException {
		return helper.getDate(arg0);
	}

	public java.sql.Time getTime(int arg0) throws SQLException {
		return helper.getTime(arg0);
	}

	public java.sql.Timestamp getTimestamp(int arg0) throws SQLException {
		return helper.getTimestamp(arg0);
	}

	/**
	 * The Java class of the result is the driver's mapping of the registered SQL type; nothing
	 * here converts it.
	 */
	public Object getObject(int arg0) throws SQLException {
		return helper.getObject(arg0);
	}

	public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
		return helper.getBigDecimal(arg0);
	}

	/**
	 * The map from SQL user-defined type names to Java classes is handed to the driver with this
	 * one read. This wrapper keeps no type map of its own.
	 */
	public Object getObject(int arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	public java.sql.Ref getRef(int arg0) throws SQLException {
		return helper.getRef(arg0);
	}

	/**
	 * Blob, Clob, Array and Ref values are the driver's own objects, returned without a pool
	 * wrapper around them.
	 */
	public java.sql.Blob getBlob(int arg0) throws SQLException {
		return helper.getBlob(arg0);
	}

	public java.sql.Clob getClob(int arg0) throws SQLException {
		return helper.getClob(arg0);
	}

	public java.sql.Array getArray(int arg0) throws SQLException {
		return helper.getArray(arg0);
	}

	/**
	 * Under JDBC the Calendar supplies the time zone the driver uses to build the value when the
	 * database stores none. The getTime and getTimestamp forms that take a Calendar work the same
	 * way.
	 */
	public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getDate(arg0, arg1);
	}

	public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTime(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTimestamp(arg0, arg1);
	}

	/**
	 * The type name form is for user-defined and REF out parameters, where the java.sql.Types code
	 * alone does not identify the type.
	 */
	public void registerOutParameter(int arg0, int arg1, String arg2) throws SQLException {
		helper.registerOutParameter(arg0, arg1, arg2);
	}

	/**
	 * The named forms address a parameter by its name in the procedure instead of by its position,
	 * and the driver resolves that name.
	 */
	public void registerOutParameter(String arg0, int arg1) throws SQLException {
		helper.registerOutParameter(arg0, arg1);
	}

	public void registerOutParameter(String arg0, int arg1, int arg2) throws SQLException {
		helper.registerOutParameter(arg0, arg1, arg2);
	}

	public void registerOutParameter(String arg0, int arg1, String arg2) throws SQLException {
		helper.registerOutParameter(arg0, arg1, arg2);
	}

	public java.net.URL getURL(int arg0) throws SQLException {
		return helper.getURL(arg0);
	}

	/**
	 * The setters by name set in-parameters of the procedure call. This class has no setters by
	 * index because the inherited PreparedStatementWrapper ones already forward to the same driver
	 * statement.
	 */
	public void setURL(String arg0, java.net.URL arg1) throws SQLException {
		helper.setURL(arg0, arg1);
	}

	public void setNull(String arg0, int arg1) throws SQLException {
		helper.setNull(arg0, arg1);
	}

	public void setBoolean(String arg0, boolean arg1) throws SQLException {
		helper.setBoolean(arg0, arg1);
	}

	public void setByte(String arg0, byte arg1) throws SQLException {
		helper.setByte(arg0, arg1);
	}

	public void setShort(String arg0, short arg1) throws SQLException {
		helper.setShort(arg0, arg1);
	}

	public void setInt(String arg0, int arg1) throws SQLException {
		helper.setInt(arg0, arg1);
	}

	public void setLong(String arg0, long arg1) throws SQLException {
		helper.setLong(arg0, arg1);
	}

	public void setFloat(String arg0, float arg1) throws SQLException {
		helper.setFloat(arg0, arg1);
	}

	public void setDouble(String arg0, double arg1) throws SQLException {
		helper.setDouble(arg0, arg1);
	}

	public void setBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
		helper.setBigDecimal(arg0, arg1);
	}

	public void setString(String arg0, String arg1) throws SQLException {
		helper.setString(arg0, arg1);
	}

	public void setBytes(String arg0, byte[] arg1) throws SQLException {
		helper.setBytes(arg0, arg1);
	}

	public void setDate(String arg0, java.sql.Date arg1) throws SQLException {
		helper.setDate(arg0, arg1);
	}

	public void setTime(String arg0, java.sql.Time arg1) throws SQLException {
		helper.setTime(arg0, arg1);
	}

	public void setTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
		helper.setTimestamp(arg0, arg1);
	}

	/**
	 * The int-length stream setters are the older JDBC forms. The long-length overloads and the
	 * overloads without a length further down forward the same way. Under JDBC the driver reads
	 * the stream as needed, so the caller keeps it open until the statement has run.
	 */
	public void setAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.setAsciiStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.setBinaryStream(arg0, arg1, arg2);
	}

	/**
	 * Under JDBC the fourth argument is the scale for DECIMAL and NUMERIC, or the length for
	 * stream and reader values. It applies when the driver converts the object to the given
	 * java.sql.Types code.
	 */
	public void setObject(String arg0, Object arg1, int arg2, int arg3) throws SQLException {
		helper.setObject(arg0, arg1, arg2, arg3);
	}

	public void setObject(String arg0, Object arg1, int arg2) throws SQLException {
		helper.setObject(arg0, arg1, arg2);
	}

	public void setObject(String arg0, Object arg1) throws SQLException {
		helper.setObject(arg0, arg1);
	}

	public void setCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
		helper.setCharacterStream(arg0, arg1, arg2);
	}

	public void setDate(String arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
		helper.setDate(arg0, arg1, arg2);
	}

	public void setTime(String arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
		helper.setTime(arg0, arg1, arg2);
	}

	public void setTimestamp(String arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
		helper.setTimestamp(arg0, arg1, arg2);
	}

	/**
	 * The type name is meant for user-defined and REF parameters; for other types the JDBC
	 * contract lets the driver ignore it.
	 */
	public void setNull(String arg0, int arg1, String arg2) throws SQLException {
		helper.setNull(arg0, arg1, arg2);
	}

	/**
	 * The getters by name read the out value of the named parameter rather than of a position, and
	 * they share the wasNull state of the getters by index.
	 */
	public String getString(String arg0) throws SQLException {
		return helper.getString(arg0);
	}

	public boolean getBoolean(String arg0) throws SQLException {
		return helper.getBoolean(arg0);
	}

	public byte getByte(String arg0) throws SQLException {
		return helper.getByte(arg0);
	}

	public short getShort(String arg0) throws SQLException {
		return helper.getShort(arg0);
	}

	public int getInt(String arg0) throws SQLException {
		return helper.getInt(arg0);
	}

	public long getLong(String arg0) throws SQLException {
		return helper.getLong(arg0);
	}

	public float getFloat(String arg0) throws SQLException {
		return helper.getFloat(arg0);
	}

	public double getDouble(String arg0) throws SQLException {
		return helper.getDouble(arg0);
	}

	public byte[] getBytes(String arg0) throws SQLException {
		return helper.getBytes(arg0);
	}

	public java.sql.Date getDate(String arg0) throws SQLException {
		return helper.getDate(arg0);
	}

	public java.sql.Time getTime(String arg0) throws SQLException {
		return helper.getTime(arg0);
	}

	public java.sql.Timestamp getTimestamp(String arg0) throws SQLException {
		return helper.getTimestamp(arg0);
	}

	public Object getObject(String arg0) throws SQLException {
		return helper.getObject(arg0);
	}

	public java.math.BigDecimal getBigDecimal(String arg0) throws SQLException {
		return helper.getBigDecimal(arg0);
	}

	public Object getObject(String arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	public java.sql.Ref getRef(String arg0) throws SQLException {
		return helper.getRef(arg0);
	}

	public java.sql.Blob getBlob(String arg0) throws SQLException {
		return helper.getBlob(arg0);
	}

	public java.sql.Clob getClob(String arg0) throws SQLException {
		return helper.getClob(arg0);
	}

	public java.sql.Array getArray(String arg0) throws SQLException {
		return helper.getArray(arg0);
	}

	public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getDate(arg0, arg1);
	}

	public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTime(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTimestamp(arg0, arg1);
	}

	public java.net.URL getURL(String arg0) throws SQLException {
		return helper.getURL(arg0);
	}

	/**
	 * The RowId, NClob, SQLXML and national character methods belong to JDBC 4 and forward like
	 * the rest.
	 */
	public java.sql.RowId getRowId(int arg0) throws SQLException {
		return helper.getRowId(arg0);
	}

	public java.sql.RowId getRowId(String arg0) throws SQLException {
		return helper.getRowId(arg0);
	}

	public void setRowId(String arg0, java.sql.RowId arg1) throws SQLException {
		helper.setRowId(arg0, arg1);
	}

	public void setNString(String arg0, String arg1) throws SQLException {
		helper.setNString(arg0, arg1);
	}

	public void setNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setNCharacterStream(arg0, arg1, arg2);
	}

	public void setNClob(String arg0, java.sql.NClob arg1) throws SQLException {
		helper.setNClob(arg0, arg1);
	}

	public void setClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setClob(arg0, arg1, arg2);
	}

	public void setBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setBlob(arg0, arg1, arg2);
	}

	public void setNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setNClob(arg0, arg1, arg2);
	}

	public java.sql.NClob getNClob(int arg0) throws SQLException {
		return helper.getNClob(arg0);
	}

	public java.sql.NClob getNClob(String arg0) throws SQLException {
		return helper.getNClob(arg0);
	}

	/**
	 * An SQLXML object is passed to the driver as it is; JDBC lets it be bound only once.
	 */
	public void setSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
		helper.setSQLXML(arg0, arg1);
	}

	public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
		return helper.getSQLXML(arg0);
	}

	public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
		return helper.getSQLXML(arg0);
	}

	public String getNString(int arg0) throws SQLException {
		return helper.getNString(arg0);
	}

	public String getNString(String arg0) throws SQLException {
		return helper.getNString(arg0);
	}

	/**
	 * Readers and national strings are read from the driver's statement on each call; nothing is
	 * buffered here.
	 */
	public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
		return helper.getNCharacterStream(arg0);
	}

	public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
		return helper.getNCharacterStream(arg0);
	}

	public java.io.Reader getCharacterStream(int arg0) throws SQLException {
		return helper.getCharacterStream(arg0);
	}

	public java.io.Reader getCharacterStream(String arg0) throws SQLException {
		return helper.getCharacterStream(arg0);
	}

	public void setBlob(String arg0, java.sql.Blob arg1) throws SQLException {
		helper.setBlob(arg0, arg1);
	}

	public void setClob(String arg0, java.sql.Clob arg1) throws SQLException {
		helper.setClob(arg0, arg1);
	}

	public void setAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setAsciiStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.setBinaryStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.setCharacterStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
		helper.setAsciiStream(arg0, arg1);
	}

	public void setBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
		helper.setBinaryStream(arg0, arg1);
	}

	public void setCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		helper.setCharacterStream(arg0, arg1);
	}

	public void setNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		helper.setNCharacterStream(arg0, arg1);
	}

	public void setClob(String arg0, java.io.Reader arg1) throws SQLException {
		helper.setClob(arg0, arg1);
	}

	public void setBlob(String arg0, java.io.InputStream arg1) throws SQLException {
		helper.setBlob(arg0, arg1);
	}

	public void setNClob(String arg0, java.io.Reader arg1) throws SQLException {
		helper.setNClob(arg0, arg1);
	}

	/**
	 * The typed getObject forms ask the driver to convert the out value to the given class. A
	 * conversion the driver cannot make surfaces as its own SQLException.
	 */
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}
}
