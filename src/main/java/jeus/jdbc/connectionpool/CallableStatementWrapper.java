/*
 * Wraps a driver CallableStatement in the pool's statement wrapper type. The constructor passes
 * the statement to PreparedStatementWrapper and also keeps it typed as CallableStatement, and
 * every method here forwards its arguments unchanged to that object and returns its result. No
 * method catches or translates anything, so each SQLException from the driver reaches the caller
 * exactly as thrown. Index-based setters come from the superclass; this class adds the
 * out-parameter registration, the getters and the name-based setters that CallableStatement
 * declares.
 */
package jeus.jdbc.connectionpool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * <code>CallableStatementWrapper</code> wraps <code>java.sql.CallableStatement</code> and delegates calls to it.
 * 
 *
 */
public class CallableStatementWrapper extends PreparedStatementWrapper
						implements CallableStatement {

	/**
	 * The same object the superclass receives, kept with the narrower type so the callable-only
	 * methods below can call it without casting; it is assigned only in the constructor.
	 */
	private CallableStatement helper;
	
	public CallableStatementWrapper(ConnectionWrapper connWrapper,
				CallableStatement cs) {
			
		// Java requires the super call before any field assignment; after both lines, the
		// superclass and this field refer to the one driver statement.
		super(connWrapper, cs);
		helper = cs;
	}

	/*	 
	 * ---------------------------------------------------------------------
	 * Getters and Setters
	 * ---------------------------------------------------------------------
	 */
	
	public boolean wasNull() throws SQLException {
		// Reports whether the last out parameter read was SQL NULL; this works because every
		// getter here reads through the same helper, so the driver sees the read that wasNull
		// refers to.
		return helper.wasNull();		
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return helper.getByte(parameterIndex);		
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return helper.getDouble(parameterIndex);		
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return helper.getFloat(parameterIndex);		
	}

	public int getInt(int parameterIndex) throws SQLException {
		// Under JDBC, numeric getters return 0 when the out value is SQL NULL, so callers must
		// check wasNull to tell NULL from a real zero.
		return helper.getInt(parameterIndex);		
	}

	public long getLong(int parameterIndex) throws SQLException {
		return helper.getLong(parameterIndex);		
	}

	public short getShort(int parameterIndex) throws SQLException {
		return helper.getShort(parameterIndex);		
	}

	/**
	 * Returns false for SQL NULL, so wasNull is again the only way to tell it apart from a stored
	 * false.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return helper.getBoolean(parameterIndex);		
	}

	/**
	 * Returns null when the out value is SQL NULL.
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return helper.getBytes(parameterIndex);		
	}

	/**
	 * Each OUT or INOUT parameter must be registered before the statement executes, using a
	 * java.sql.Types code; indexes start at 1, so the first placeholder is index 1.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
				throws SQLException {

		helper.registerOutParameter(parameterIndex, sqlType);		
	}

	/**
	 * The scale is the number of digits after the decimal point, meant for DECIMAL and NUMERIC out
	 * values.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
				throws SQLException {

		helper.registerOutParameter(parameterIndex, sqlType, scale);		
	}

	/**
	 * Returns null for SQL NULL; otherwise the Java type follows the SQL type given to
	 * registerOutParameter for this index.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		return helper.getObject(parameterIndex);		
	}

	public String getString(int parameterIndex) throws SQLException {
		return helper.getString(parameterIndex);		
	}

	/**
	 * The type name form is for user-defined, REF and other named SQL types whose type code alone
	 * does not identify them.
	 */
	public void registerOutParameter(int paramIndex, int sqlType,
				String typeName)  throws SQLException {

		helper.registerOutParameter(paramIndex, sqlType, typeName);		
	}

	/**
	 * Name-based getters address the parameter by its declared name rather than its position; the
	 * name goes to the driver as given.
	 */
	public byte getByte(String parameterName) throws SQLException {

		return helper.getByte(parameterName);		
	}

	public double getDouble(String parameterName) throws SQLException {

		return helper.getDouble(parameterName);		
	}

	public float getFloat(String parameterName) throws SQLException {

		return helper.getFloat(parameterName);		
	}

	public int getInt(String parameterName) throws SQLException {

		return helper.getInt(parameterName);		
	}

	public long getLong(String parameterName) throws SQLException {

		return helper.getLong(parameterName);		
	}

	public short getShort(String parameterName) throws SQLException {

		return helper.getShort(parameterName);		
	}

	public boolean getBoolean(String parameterName) throws SQLException {

		return helper.getBoolean(parameterName);		
	}

	public byte[] getBytes(String parameterName) throws SQLException {

		return helper.getBytes(parameterName);		
	}

		/**
		 * Name-based setters supply IN values for parameters identified by name; the index-based
		 * forms are inherited rather than redeclared here.
		 */
		public void setByte(String parameterName, byte x) throws SQLException {

		helper.setByte(parameterName, x);		
	}

	public void setDouble(String parameterName, double x) throws SQLException {

		helper.setDouble(parameterName, x);		
	}

	public void setFloat(String parameterName, float x) throws SQLException {

		helper.setFloat(parameterName, x);		
	}

	public void registerOutParameter(String parameterName, int sqlType)
				throws SQLException {

		helper.registerOutParameter(parameterName, sqlType);		
	}

	public void setInt(String parameterName, int x) throws SQLException {

		helper.setInt(parameterName, x);		
	}

	/**
	 * Binds SQL NULL, which no primitive setter can express; the type code should be the
	 * parameter's java.sql.Types value.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {

		helper.setNull(parameterName, sqlType);		
	}

	public void registerOutParameter(String parameterName, int sqlType,
				int scale) throws SQLException {

		helper.registerOutParameter(parameterName, sqlType, scale);		
	}

	public void setLong(String parameterName, long x) throws SQLException {

		helper.setLong(parameterName, x);		
	}

	public void setShort(String parameterName, short x) throws SQLException {

		helper.setShort(parameterName, x);		
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {

		helper.setBoolean(parameterName, x);		
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {

		helper.setBytes(parameterName, x);		
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {

		return helper.getBigDecimal(parameterIndex);		
	}

	/**
	 * This scaled form is deprecated in JDBC in favor of getBigDecimal(int); it is still forwarded
	 * because the interface declares it.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale)
				throws SQLException {

		return helper.getBigDecimal(parameterIndex, scale);		
	}

	public URL getURL(int parameterIndex) throws SQLException {

		return helper.getURL(parameterIndex);		
	}

	public Array getArray(int i) throws SQLException {

		return helper.getArray(i);		
	}

	public Blob getBlob(int i) throws SQLException {

		return helper.getBlob(i);		
	}

	public Clob getClob(int i) throws SQLException {

		return helper.getClob(i);		
	}

	public Date getDate(int parameterIndex) throws SQLException {

		return helper.getDate(parameterIndex);		
	}

	public Ref getRef(int i) throws SQLException {

		return helper.getRef(i);		
	}

	public Time getTime(int parameterIndex) throws SQLException {

		return helper.getTime(parameterIndex);		
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {

		return helper.getTimestamp(parameterIndex);		
	}

	/**
	 * The int length counts bytes (characters for the reader form) that the driver reads from the
	 * stream; the driver may read it when the statement runs, so it must not be closed before
	 * then.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length)
				throws SQLException {

		helper.setAsciiStream(parameterName, x, length);		
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
				throws SQLException {

		helper.setBinaryStream(parameterName, x, length);		
	}

	public void setCharacterStream(String parameterName, Reader reader,
				int length) throws SQLException {

		helper.setCharacterStream(parameterName, reader, length);		
	}

	public Object getObject(String parameterName) throws SQLException {

		return helper.getObject(parameterName);		
	}

	public void setObject(String parameterName, Object x) throws SQLException {

		helper.setObject(parameterName, x);		
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
				throws SQLException {

		helper.setObject(parameterName, x, targetSqlType);		
	}

	public void setObject(String parameterName, Object x, int targetSqlType,
				int scale) throws SQLException {

		helper.setObject(parameterName, x, targetSqlType, scale);		
	}

	/**
	 * The raw Map links SQL user-defined type names to the Java classes used for custom mapping of
	 * the returned value.
	 */
	public Object getObject(int i, Map map) throws SQLException {

		return helper.getObject(i, map);		
	}

	public String getString(String parameterName) throws SQLException {

		return helper.getString(parameterName);		
	}

		public void registerOutParameter(String parameterName, int sqlType,
				String typeName) throws SQLException{

		helper.registerOutParameter(parameterName, sqlType, typeName);		
	}

	/**
	 * typeName is the fully qualified SQL type name, needed for user-defined and REF parameters;
	 * JDBC has drivers ignore it for other types.
	 */
	public void setNull(String parameterName, int sqlType, String typeName)
				throws SQLException {

		helper.setNull(parameterName, sqlType, typeName);		
	}

		public void setString(String parameterName, String x) throws SQLException{

		helper.setString(parameterName, x);		
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {

		return helper.getBigDecimal(parameterName);		
	}

		public void setBigDecimal(String parameterName, BigDecimal x)
				throws SQLException {

		helper.setBigDecimal(parameterName, x);		
	}

		/**
		 * URL values come from DATALINK parameters; a driver without that support throws, and the
		 * exception passes through unchanged.
		 */
		public URL getURL(String parameterName) throws SQLException{

		return helper.getURL(parameterName);
	}

	public void setURL(String parameterName, URL val)
				throws SQLException {

		helper.setURL(parameterName, val);
	}

	public Array getArray(String parameterName) throws SQLException {

		return helper.getArray(parameterName);		
	}

	public Blob getBlob(String parameterName) throws SQLException {

		return helper.getBlob(parameterName);		
	}

	public Clob getClob(String parameterName) throws SQLException {

		return helper.getClob(parameterName);		
	}

	public Date getDate(String parameterName) throws SQLException {

		return helper.getDate(parameterName);		
	}

		public void setDate(String parameterName, Date x)
				throws SQLException{

		helper.setDate(parameterName, x);
	}

	/**
	 * The Calendar supplies the time zone the driver uses to build the value when the database
	 * stores none.
	 */
	public Date getDate(int parameterIndex, Calendar cal)
				throws SQLException {

		return helper.getDate(parameterIndex, cal);		
	}

	public Ref getRef(String parameterName) throws SQLException {

		return helper.getRef(parameterName);		
	}

	public Time getTime(String parameterName) throws SQLException {

		return helper.getTime(parameterName);		
	}

		public void setTime(String parameterName, Time x)
				throws SQLException {

		helper.setTime(parameterName, x);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {

		return helper.getTime(parameterIndex, cal);		
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {

		return helper.getTimestamp(parameterName);		
	}

		public void setTimestamp(String parameterName, Timestamp x)
				throws SQLException {

		helper.setTimestamp(parameterName, x);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
				throws SQLException {

		return helper.getTimestamp(parameterIndex, cal);		
	}

	public Object getObject(String parameterName, Map map)
				throws SQLException {

		return helper.getObject(parameterName, map);		
	}

	public Date getDate(String parameterName, Calendar cal)
				throws SQLException {

		return helper.getDate(parameterName, cal);		
	}

	public Time getTime(String parameterName, Calendar cal)
				throws SQLException {

		return helper.getTime(parameterName, cal);		
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
				throws SQLException {

		return helper.getTimestamp(parameterName, cal);		
	}

	/**
	 * The same time zone rule applies on the way in: the calendar decides how the value is
	 * converted before it is sent.
	 */
	public void setDate(String parameterName, Date x, Calendar cal)
				throws SQLException {

		helper.setDate(parameterName, x, cal);		
	}

	public void setTime(String parameterName, Time x, Calendar cal)
				throws SQLException {

		helper.setTime(parameterName, x, cal);		
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
				throws SQLException {

		helper.setTimestamp(parameterName, x, cal);		
	}

	// JDBC 4.0/4.1 methods, delegated to the wrapped statement.


	public java.sql.RowId getRowId(int arg0) throws SQLException {
		// The RowId is returned as the driver made it, without wrapping.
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

	/**
	 * The long-length stream forms allow lengths beyond the int range of the older overloads, such
	 * as setCharacterStream with an int length.
	 */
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

	/**
	 * Forms without a length let the driver read the stream to its end, so the caller need not
	 * know the length in advance.
	 */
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
	 * Typed getter: the driver converts the out value to the requested class, or throws
	 * SQLException if it cannot.
	 */
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	/**
	 * Named-parameter form of the same typed conversion; like every method here, it adds no checks
	 * of its own.
	 */
	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}
}
