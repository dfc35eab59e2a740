/*
 * Wraps a driver result set and forwards every ResultSet call to it unchanged: arguments, return
 * values and SQLExceptions all pass through with no conversion, caching or bookkeeping of its own.
 * The single helper reference is the only state. Cursor position, the last-read null flag, pending
 * row updates and closed status all live in the driver object, so the JDBC call-order rules of
 * that object apply to this one as they stand.
 */
package jeus.jdbc.common;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The result set of a cached JeusPreparedStatement; every call goes to the driver's result set.
 */
public class JeusResultSet implements ResultSet {
	/**
	 * The driver result set that answers every call. It is final and set once, so the wrapper
	 * cannot be pointed at another cursor after construction.
	 */
	private final ResultSet helper;

	/**
	 * No null check is made here: a null helper is stored as given and shows up as a
	 * NullPointerException at the first forwarded call.
	 */
	public JeusResultSet(ResultSet helper) {
		this.helper = helper;
	}

	/**
	 * Advances the driver's cursor. No rows are buffered here, so a false return means the driver
	 * has no more rows, and getters called after that follow the driver's rules for a cursor past
	 * the end.
	 */
	public boolean next() throws SQLException {
		return helper.next();
	}

	/**
	 * Closes only the driver result set. The helper reference stays, so later calls still reach
	 * the closed driver object, and that object decides whether they throw; calling close twice
	 * forwards twice.
	 */
	public void close() throws SQLException {
		helper.close();
	}

	/**
	 * This works because every getter below reads through the same helper. The driver's null flag
	 * therefore reflects the column most recently read through this wrapper, so call it right
	 * after the getter whose value it should qualify.
	 */
	public boolean wasNull() throws SQLException {
		return helper.wasNull();
	}

	/**
	 * Column indexes are passed through as given. JDBC numbers columns from 1, so index 0, or one
	 * past the column count, is rejected by the driver, not here.
	 */
	public String getString(int arg0) throws SQLException {
		return helper.getString(arg0);
	}

	public boolean getBoolean(int arg0) throws SQLException {
		return helper.getBoolean(arg0);
	}

	public byte getByte(int arg0) throws SQLException {
		return helper.getByte(arg0);
	}

	public short getShort(int arg0) throws SQLException {
		return helper.getShort(arg0);
	}

	/**
	 * Primitive getters return the driver's value for SQL NULL, which is zero or false under JDBC.
	 * Pair them with wasNull when NULL must be told apart from a real 0.
	 */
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
	 * Deprecated in JDBC. The scale argument is forwarded unchanged, and any rounding or rejection
	 * is done by the driver.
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
	 * JDBC requires a returned stream to be read fully before any other column is read, since the
	 * next getter call may close it. No buffering is added here, so that rule holds unchanged for
	 * every stream getter in this class.
	 */
	public java.io.InputStream getAsciiStream(int arg0) throws SQLException {
		return helper.getAsciiStream(arg0);
	}

	/**
	 * Deprecated in JDBC; the driver decides whether it still supports it or throws.
	 */
	public java.io.InputStream getUnicodeStream(int arg0) throws SQLException {
		return helper.getUnicodeStream(arg0);
	}

	public java.io.InputStream getBinaryStream(int arg0) throws SQLException {
		return helper.getBinaryStream(arg0);
	}

	/**
	 * Label-based getters pass the label unchanged. Matching, including case rules and which of
	 * two same-named columns is chosen, is done by the driver; findColumn below returns the index
	 * it resolves a label to.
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

	public java.math.BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
		return helper.getBigDecimal(arg0, arg1);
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

	public java.io.InputStream getAsciiStream(String arg0) throws SQLException {
		return helper.getAsciiStream(arg0);
	}

	public java.io.InputStream getUnicodeStream(String arg0) throws SQLException {
		return helper.getUnicodeStream(arg0);
	}

	public java.io.InputStream getBinaryStream(String arg0) throws SQLException {
		return helper.getBinaryStream(arg0);
	}

	/**
	 * Warnings come from the driver object, so they reflect only its own history. clearWarnings
	 * below resets that same chain.
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException {
		return helper.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		helper.clearWarnings();
	}

	public String getCursorName() throws SQLException {
		return helper.getCursorName();
	}

	/**
	 * Returns the driver's metadata object directly, not a wrapper, so its column numbering and
	 * types are those of the driver result set.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return helper.getMetaData();
	}

	/**
	 * The object type comes from the driver's default mapping; nothing is mapped or converted in
	 * this class.
	 */
	public Object getObject(int arg0) throws SQLException {
		return helper.getObject(arg0);
	}

	public Object getObject(String arg0) throws SQLException {
		return helper.getObject(arg0);
	}

	public int findColumn(String arg0) throws SQLException {
		return helper.findColumn(arg0);
	}

	public java.io.Reader getCharacterStream(int arg0) throws SQLException {
		return helper.getCharacterStream(arg0);
	}

	public java.io.Reader getCharacterStream(String arg0) throws SQLException {
		return helper.getCharacterStream(arg0);
	}

	public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
		return helper.getBigDecimal(arg0);
	}

	public java.math.BigDecimal getBigDecimal(String arg0) throws SQLException {
		return helper.getBigDecimal(arg0);
	}

	/**
	 * Position queries are answered from the driver's cursor. For a forward-only result set the
	 * driver may reject them, and that reaches the caller as the driver's SQLException.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return helper.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {
		return helper.isAfterLast();
	}

	public boolean isFirst() throws SQLException {
		return helper.isFirst();
	}

	public boolean isLast() throws SQLException {
		return helper.isLast();
	}

	/**
	 * Scrolling calls are forwarded as they are. Whether they work depends on the type the driver
	 * result set was created with, which getType below reports.
	 */
	public void beforeFirst() throws SQLException {
		helper.beforeFirst();
	}

	public void afterLast() throws SQLException {
		helper.afterLast();
	}

	public boolean first() throws SQLException {
		return helper.first();
	}

	public boolean last() throws SQLException {
		return helper.last();
	}

	public int getRow() throws SQLException {
		return helper.getRow();
	}

	/**
	 * A negative row number counts from the end and 0 places the cursor before the first row. For
	 * example, -1 moves to the last row; the driver resolves all of these cases.
	 */
	public boolean absolute(int arg0) throws SQLException {
		return helper.absolute(arg0);
	}

	/**
	 * Moves by an offset from the current row, and 0 leaves it in place. Moving past either end
	 * leaves the cursor before the first or after the last row and returns false, as the driver
	 * implements it.
	 */
	public boolean relative(int arg0) throws SQLException {
		return helper.relative(arg0);
	}

	public boolean previous() throws SQLException {
		return helper.previous();
	}

	/**
	 * Fetch hints are stored on the driver object, so they affect only this result set's later
	 * fetches and are read back by the matching getter.
	 */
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

	public int getType() throws SQLException {
		return helper.getType();
	}

	public int getConcurrency() throws SQLException {
		return helper.getConcurrency();
	}

	/**
	 * The row-change flags come from the driver. They are meaningful only where DatabaseMetaData
	 * reports that the driver detects such changes for this result set type.
	 */
	public boolean rowUpdated() throws SQLException {
		return helper.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {
		return helper.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {
		return helper.rowDeleted();
	}

	/**
	 * Column updates go into the driver's pending-row buffer. Nothing reaches the database until
	 * updateRow or insertRow below is called, and cancelRowUpdates discards them.
	 */
	public void updateNull(int arg0) throws SQLException {
		helper.updateNull(arg0);
	}

	public void updateBoolean(int arg0, boolean arg1) throws SQLException {
		helper.updateBoolean(arg0, arg1);
	}

	public void updateByte(int arg0, byte arg1) throws SQLException {
		helper.updateByte(arg0, arg1);
	}

	public void updateShort(int arg0, short arg1) throws SQLException {
		helper.updateShort(arg0, arg1);
	}

	public void updateInt(int arg0, int arg1) throws SQLException {
		helper.updateInt(arg0, arg1);
	}

	public void updateLong(int arg0, long arg1) throws SQLException {
		helper.updateLong(arg0, arg1);
	}

	public void updateFloat(int arg0, float arg1) throws SQLException {
		helper.updateFloat(arg0, arg1);
	}

	public void updateDouble(int arg0, double arg1) throws SQLException {
		helper.updateDouble(arg0, arg1);
	}

	public void updateBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
		helper.updateBigDecimal(arg0, arg1);
	}

	public void updateString(int arg0, String arg1) throws SQLException {
		helper.updateString(arg0, arg1);
	}

	public void updateBytes(int arg0, byte[] arg1) throws SQLException {
		helper.updateBytes(arg0, arg1);
	}

	public void updateDate(int arg0, java.sql.Date arg1) throws SQLException {
		helper.updateDate(arg0, arg1);
	}

	public void updateTime(int arg0, java.sql.Time arg1) throws SQLException {
		helper.updateTime(arg0, arg1);
	}

	public void updateTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
		helper.updateTimestamp(arg0, arg1);
	}

	/**
	 * The int length is forwarded as it is. The long-length and no-length overloads further down
	 * reach the driver through its matching overloads.
	 */
	public void updateAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
		helper.updateCharacterStream(arg0, arg1, arg2);
	}

	public void updateObject(int arg0, Object arg1, int arg2) throws SQLException {
		helper.updateObject(arg0, arg1, arg2);
	}

	public void updateObject(int arg0, Object arg1) throws SQLException {
		helper.updateObject(arg0, arg1);
	}

	public void updateNull(String arg0) throws SQLException {
		helper.updateNull(arg0);
	}

	public void updateBoolean(String arg0, boolean arg1) throws SQLException {
		helper.updateBoolean(arg0, arg1);
	}

	public void updateByte(String arg0, byte arg1) throws SQLException {
		helper.updateByte(arg0, arg1);
	}

	public void updateShort(String arg0, short arg1) throws SQLException {
		helper.updateShort(arg0, arg1);
	}

	public void updateInt(String arg0, int arg1) throws SQLException {
		helper.updateInt(arg0, arg1);
	}

	public void updateLong(String arg0, long arg1) throws SQLException {
		helper.updateLong(arg0, arg1);
	}

	public void updateFloat(String arg0, float arg1) throws SQLException {
		helper.updateFloat(arg0, arg1);
	}

	public void updateDouble(String arg0, double arg1) throws SQLException {
		helper.updateDouble(arg0, arg1);
	}

	public void updateBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
		helper.updateBigDecimal(arg0, arg1);
	}

	public void updateString(String arg0, String arg1) throws SQLException {
		helper.updateString(arg0, arg1);
	}

	public void updateBytes(String arg0, byte[] arg1) throws SQLException {
		helper.updateBytes(arg0, arg1);
	}

	public void updateDate(String arg0, java.sql.Date arg1) throws SQLException {
		helper.updateDate(arg0, arg1);
	}

	public void updateTime(String arg0, java.sql.Time arg1) throws SQLException {
		helper.updateTime(arg0, arg1);
	}

	public void updateTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
		helper.updateTimestamp(arg0, arg1);
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		helper.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
		helper.updateCharacterStream(arg0, arg1, arg2);
	}

	public void updateObject(String arg0, Object arg1, int arg2) throws SQLException {
		helper.updateObject(arg0, arg1, arg2);
	}

	public void updateObject(String arg0, Object arg1) throws SQLException {
		helper.updateObject(arg0, arg1);
	}

	/**
	 * Valid only after moveToInsertRow. The wrapper keeps no insert-row state, so the driver alone
	 * enforces that order.
	 */
	public void insertRow() throws SQLException {
		helper.insertRow();
	}

	public void updateRow() throws SQLException {
		helper.updateRow();
	}

	public void deleteRow() throws SQLException {
		helper.deleteRow();
	}

	public void refreshRow() throws SQLException {
		helper.refreshRow();
	}

	/**
	 * Has an effect only between the updater calls and updateRow. Once updateRow has run, the
	 * changes have already been sent.
	 */
	public void cancelRowUpdates() throws SQLException {
		helper.cancelRowUpdates();
	}

	public void moveToInsertRow() throws SQLException {
		helper.moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException {
		helper.moveToCurrentRow();
	}

	/**
	 * Returns whatever statement the driver reports. No wrapping is applied, so the result is not
	 * replaced by any object from this package.
	 */
	public java.sql.Statement getStatement() throws SQLException {
		return helper.getStatement();
	}

	/**
	 * The type map goes to the driver, which uses it to map user-defined types. Null or empty maps
	 * follow the driver's behaviour.
	 */
	public Object getObject(int arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	public java.sql.Ref getRef(int arg0) throws SQLException {
		return helper.getRef(arg0);
	}

	/**
	 * LOB objects come straight from the driver and stay tied to it. Under JDBC they may become
	 * invalid once the transaction ends or free is called on them.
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

	/**
	 * The Calendar is passed through untouched. The driver uses it to build the value when the
	 * database stores no time zone.
	 */
	public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getDate(arg0, arg1);
	}

	public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getDate(arg0, arg1);
	}

	public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTime(arg0, arg1);
	}

	public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTime(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTimestamp(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
		return helper.getTimestamp(arg0, arg1);
	}

	public java.net.URL getURL(int arg0) throws SQLException {
		return helper.getURL(arg0);
	}

	public java.net.URL getURL(String arg0) throws SQLException {
		return helper.getURL(arg0);
	}

	public void updateRef(int arg0, java.sql.Ref arg1) throws SQLException {
		helper.updateRef(arg0, arg1);
	}

	public void updateRef(String arg0, java.sql.Ref arg1) throws SQLException {
		helper.updateRef(arg0, arg1);
	}

	public void updateBlob(int arg0, java.sql.Blob arg1) throws SQLException {
		helper.updateBlob(arg0, arg1);
	}

	public void updateBlob(String arg0, java.sql.Blob arg1) throws SQLException {
		helper.updateBlob(arg0, arg1);
	}

	public void updateClob(int arg0, java.sql.Clob arg1) throws SQLException {
		helper.updateClob(arg0, arg1);
	}

	public void updateClob(String arg0, java.sql.Clob arg1) throws SQLException {
		helper.updateClob(arg0, arg1);
	}

	public void updateArray(int arg0, java.sql.Array arg1) throws SQLException {
		helper.updateArray(arg0, arg1);
	}

	public void updateArray(String arg0, java.sql.Array arg1) throws SQLException {
		helper.updateArray(arg0, arg1);
	}

	/**
	 * RowId objects are the driver's own, and how long they stay valid is reported by
	 * DatabaseMetaData.getRowIdLifetime.
	 */
	public java.sql.RowId getRowId(int arg0) throws SQLException {
		return helper.getRowId(arg0);
	}

	public java.sql.RowId getRowId(String arg0) throws SQLException {
		return helper.getRowId(arg0);
	}

	public void updateRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		helper.updateRowId(arg0, arg1);
	}

	public void updateRowId(String arg0, java.sql.RowId arg1) throws SQLException {
		helper.updateRowId(arg0, arg1);
	}

	public int getHoldability() throws SQLException {
		return helper.getHoldability();
	}

	/**
	 * Asks the driver, so it becomes true after close above. It also becomes true if the driver
	 * closes the result set itself, for example when its statement is closed.
	 */
	public boolean isClosed() throws SQLException {
		return helper.isClosed();
	}

	public void updateNString(int arg0, String arg1) throws SQLException {
		helper.updateNString(arg0, arg1);
	}

	public void updateNString(String arg0, String arg1) throws SQLException {
		helper.updateNString(arg0, arg1);
	}

	public void updateNClob(int arg0, java.sql.NClob arg1) throws SQLException {
		helper.updateNClob(arg0, arg1);
	}

	public void updateNClob(String arg0, java.sql.NClob arg1) throws SQLException {
		helper.updateNClob(arg0, arg1);
	}

	/**
	 * The national-character variants behave like their plain counterparts, but the driver reads
	 * the value as NCHAR, NVARCHAR or NCLOB data.
	 */
	public java.sql.NClob getNClob(int arg0) throws SQLException {
		return helper.getNClob(arg0);
	}

	public java.sql.NClob getNClob(String arg0) throws SQLException {
		return helper.getNClob(arg0);
	}

	public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
		return helper.getSQLXML(arg0);
	}

	public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
		return helper.getSQLXML(arg0);
	}

	public void updateSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
		helper.updateSQLXML(arg0, arg1);
	}

	public void updateSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
		helper.updateSQLXML(arg0, arg1);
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

	/**
	 * These long-length overloads mirror the int ones above. The length is the number of bytes or
	 * characters the driver reads from the stream.
	 */
	public void updateNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateNCharacterStream(arg0, arg1, arg2);
	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateNCharacterStream(arg0, arg1, arg2);
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateCharacterStream(arg0, arg1, arg2);
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.updateAsciiStream(arg0, arg1, arg2);
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.updateBinaryStream(arg0, arg1, arg2);
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateCharacterStream(arg0, arg1, arg2);
	}

	public void updateBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.updateBlob(arg0, arg1, arg2);
	}

	public void updateBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		helper.updateBlob(arg0, arg1, arg2);
	}

	public void updateClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateClob(arg0, arg1, arg2);
	}

	public void updateClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateClob(arg0, arg1, arg2);
	}

	public void updateNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateNClob(arg0, arg1, arg2);
	}

	public void updateNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		helper.updateNClob(arg0, arg1, arg2);
	}

	/**
	 * These no-length overloads let the driver read the stream to its end; the driver decides
	 * whether it supports them.
	 */
	public void updateNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		helper.updateNCharacterStream(arg0, arg1);
	}

	public void updateNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		helper.updateNCharacterStream(arg0, arg1);
	}

	public void updateAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.updateAsciiStream(arg0, arg1);
	}

	public void updateBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.updateBinaryStream(arg0, arg1);
	}

	public void updateCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		helper.updateCharacterStream(arg0, arg1);
	}

	public void updateAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
		helper.updateAsciiStream(arg0, arg1);
	}

	public void updateBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
		helper.updateBinaryStream(arg0, arg1);
	}

	public void updateCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		helper.updateCharacterStream(arg0, arg1);
	}

	public void updateBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		helper.updateBlob(arg0, arg1);
	}

	public void updateBlob(String arg0, java.io.InputStream arg1) throws SQLException {
		helper.updateBlob(arg0, arg1);
	}

	public void updateClob(int arg0, java.io.Reader arg1) throws SQLException {
		helper.updateClob(arg0, arg1);
	}

	public void updateClob(String arg0, java.io.Reader arg1) throws SQLException {
		helper.updateClob(arg0, arg1);
	}

	public void updateNClob(int arg0, java.io.Reader arg1) throws SQLException {
		helper.updateNClob(arg0, arg1);
	}

	public void updateNClob(String arg0, java.io.Reader arg1) throws SQLException {
		helper.updateNClob(arg0, arg1);
	}

	/**
	 * Asks the driver to convert the column to the given class. A class the driver does not
	 * support raises the driver's SQLException.
	 */
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return helper.getObject(arg0, arg1);
	}

	/**
	 * Unwrapping is answered by the driver object alone. The wrapper does not test its own type
	 * first, so a request for JeusResultSet is passed to the driver unchanged.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return helper.unwrap(arg0);
	}

	/**
	 * Likewise asks only the driver, so this wrapper itself is not counted in the check.
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return helper.isWrapperFor(arg0);
	}
}
