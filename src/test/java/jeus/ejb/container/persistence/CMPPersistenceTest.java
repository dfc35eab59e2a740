/*
 * Checks three parts of CMP persistence without a server. A Cloner must stay usable after it fails
 * on a value it cannot serialize. EJBStorer runs against FakeDatabase, a dynamic-proxy Connection
 * whose statements and result sets hand out ClobLocator or BlobLocator objects held in a LobRow;
 * an update whose SQL contains EMPTY_ replaces the row's locators, so the assertions can tell
 * whether the storer wrote through locators selected after that reset. FakeDatabase also counts
 * open statements and tracks auto-commit, so leaked statements and the connection's final mode can
 * be asserted. An EJBSelector is run against an in-memory H2 table holding a null foreign key.
 */
package jeus.ejb.container.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.util.JeusRuntimeException;
import jeus.util.Serializer;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.junit.Test;

/**
 * The CMP persistence layer as the entity container drives it: the per-thread cloner of field
 * values, the store of Clob/Blob fields through an Oracle driver's locators, and an ejbSelect of a
 * single-valued relationship.
 */
public class CMPPersistenceTest {

	@Test
	public void aFailedCloneLeavesTheClonerUsable() {
		Cloner cloner = new Cloner();
		// The second element is a plain Object, which cannot be serialized, so this clone must
		// fail with JeusRuntimeException; the same cloner must then give an equal but distinct
		// copy of another list, showing that the failure left nothing behind in it.
		ArrayList broken = new ArrayList(Arrays.asList("note", new Object()));
		try {
			cloner.cloneObject(broken);
			fail("a non-serializable element was cloned");
		} catch (JeusRuntimeException expected) {
		}
		ArrayList lines = new ArrayList(Arrays.asList("first", "second"));
		Object copy = cloner.cloneObject(lines);
		assertEquals(lines, copy);
		assertTrue(copy != lines);
	}

	@Test
	public void storeWritesEveryLobThroughTheLocatorsSelectedAfterTheReset() throws Exception {
		// The first column's old value is longer than the new one, so both columns are reset and
		// selected again; the second column's old value is shorter than its new one.
		LobRow clobs = new LobRow(false, new Object[] { "an old body, longer than the new", "ab" });
		FakeDatabase db = new FakeDatabase(clobs);
		// storer(true) sets up the Clob statements, and bean marks fields 1 and 2 as modified, so
		// the storer writes both columns.
		storer(true).store(bean("new body", "a longer summary"), db.connection());
		// value reads the locator the row holds after the reset; a write through a locator
		// selected before the reset would leave this value as an empty string.
		assertEquals("new body", clobs.value(0));
		assertEquals("a longer summary", clobs.value(1));
		// Every prepared statement must have been closed: prepareStatement adds one to the count,
		// and the first close of each statement takes one away.
		assertEquals(0, db.openStatements);

		Serializer serializer = new Serializer();
		// Old Blob values of 200 zero bytes and of 2 bytes; BlobLocator keeps old bytes beyond the
		// written length, so a write into a locator still holding the 200 bytes would give a
		// 200-byte value, not the serialized form of "x".
		LobRow blobs = new LobRow(true, new Object[] { new byte[200], new byte[2] });
		db = new FakeDatabase(blobs);
		storer(false).store(bean("x", "a longer value"), db.connection());
		// Blob fields are stored as the Serializer's output for the field value, so the expected
		// bytes are built the same way.
		assertArrayEquals(serializer.serialize("x"), (byte[]) blobs.value(0));
		assertArrayEquals(serializer.serialize("a longer value"), (byte[]) blobs.value(1));
		assertEquals(0, db.openStatements);
	}

	@Test
	public void aFailedLobStoreGivesTheConnectionBackInAutoCommit() throws Exception {
		// Runs once for Clob (false) and once for Blob (true), each row starting with empty
		// values.
		boolean[] kinds = { false, true };
		for (int k = 0; k < kinds.length; k++) {
			boolean blob = kinds[k];
			Object empty = blob ? (Object) new byte[0] : "";
			FakeDatabase db = new FakeDatabase(new LobRow(blob, new Object[] { empty, empty }));
			// From here on every executeQuery throws SQLException, so the storer never gets its
			// locators.
			db.failQueries = true;
			Connection con = db.connection();
			try {
				// storer(!blob) picks the Clob storer when blob is false, matching the row's kind.
				storer(!blob).store(bean("body", "summary"), con);
				fail("the store succeeded without its locators");
			} catch (ContainerException expected) {
			}
			// FakeDatabase starts with auto-commit true; whatever the storer sets during the
			// store, the connection must be back in auto-commit after the failure.
			assertTrue(con.getAutoCommit());
		}
	}

	@Test
	public void selectingAnUnsetSingleValuedRelationGivesNull() throws Exception {
		// A private in-memory H2 database, which lives only while this connection is open.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:cmrselect");
		try {
			Statement st = con.createStatement();
			st.execute("CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT)");
			// A NULL customer_id is the unset relationship.
			st.execute("INSERT INTO orders VALUES (1, NULL)");
			st.close();

			EJBSelector customerOf = new EJBSelector();
			customerOf.addSQL("SELECT customer_id FROM orders WHERE id = ?");
			// The query's one parameter comes from argument 0 and is described by an INTEGER CMP
			// field.
			customerOf.inputIdx = new int[] { 0 };
			customerOf.inFields = new FieldRW[] { cmp(0, Types.INTEGER) };
			// The selected column is read as the key of a CustomerBean in module shop, whose one
			// key column keyClassColTypeIDs gives the INTEGER type.
			CMRFieldRW customer = new CMRFieldRW();
			customer.keyClassColTypeIDs = new int[] { Types.INTEGER };
			customer.moduleName = "shop";
			customer.beanName = "CustomerBean";
			customerOf.outField = customer;

			// The selected column is NULL, so the select must return null.
			assertNull(customerOf.select(con, new Object[] { new Integer(1) }, true, true));
		} finally {
			con.close();
		}
	}

	/**
	 * Builds a CMP field for field index fieldIdx with one column named c plus the index, e.g. c0
	 * for field 0.
	 */
	private static CMPFieldRW cmp(int fieldIdx, int type) {
		CMPFieldRW rw = new CMPFieldRW();
		rw.fieldIdx = fieldIdx;
		rw.type = type;
		rw.colNames = new String[] { "c" + fieldIdx };
		return rw;
	}

	/** A bean with the key 1 in field 0 and two modified Clob or Blob fields 1 and 2. */
	private static FieldAccessor bean(final Object lob1, final Object lob2) {
		// Field 0 holds key 1, bound into the storer's WHERE id = ? clause; the modified flags
		// leave the key out and mark both LOB fields.
		final Object[] fields = { new Integer(1), lob1, lob2 };
		final boolean[] modified = { false, true, true };
		// Any FieldAccessor call other than _getModifiedInfo and _get returns the default from
		// none.
		return (FieldAccessor) Proxy.newProxyInstance(FieldAccessor.class.getClassLoader(),
				new Class[] { FieldAccessor.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("_getModifiedInfo"))
							return modified;
						if (m.getName().equals("_get"))
							return fields[((Integer) args[0]).intValue()];
						return none(m.getReturnType());
					}
				});
	}

	/**
	 * Assembles an EJBStorer with no plain fields, key field 0, and LOB fields 1 and 2 of a single
	 * SQL type; only the Clob or only the Blob list and statements are set, as clob selects.
	 */
	private static EJBStorer storer(boolean clob) {
		EJBStorer storer = new EJBStorer();
		storer.ejbStoreSQL = "UPDATE notes SET ";
		storer.whereClause = " WHERE id = ?";
		storer.fieldRWs = new FieldRW[0];
		storer.fieldRWIdx = new int[0];
		storer.pkeyFieldRWs = new FieldRW[] { cmp(0, Types.INTEGER) };
		int type = clob ? Types.CLOB : Types.BLOB;
		ArrayList lobs = new ArrayList(Arrays.asList(cmp(1, type), cmp(2, type)));
		// Both update statements contain EMPTY_, and that is what makes FakeDatabase reset the
		// row's locators when one runs.
		if (clob) {
			storer.ClobFieldRWs = lobs;
			storer.ClobSelectSQL = "SELECT body, summary FROM notes WHERE id = ? FOR UPDATE";
			storer.ClobUpdateSQL = "UPDATE notes SET body = EMPTY_CLOB() , summary = EMPTY_CLOB() WHERE id = ?";
		} else {
			storer.BlobFieldRWs = lobs;
			storer.BlobSelectSQL = "SELECT body, summary FROM notes WHERE id = ? FOR UPDATE";
			storer.BlobUpdateSQL = "UPDATE notes SET body = EMPTY_BLOB() , summary = EMPTY_BLOB() WHERE id = ?";
		}
		return storer;
	}

	/**
	 * Default result for proxied calls: false or zero for boolean, int and long, and null for
	 * objects and void; any other primitive return type fails the test, since returning null for
	 * it would make the proxy throw NullPointerException.
	 */
	private static Object none(Class type) {
		if (type == Boolean.TYPE)
			return Boolean.FALSE;
		if (type == Integer.TYPE)
			return new Integer(0);
		if (type == Long.TYPE)
			return new Long(0);
		if (type.isPrimitive() && type != Void.TYPE)
			fail("unexpected call returning " + type);
		return null;
	}

	/** A Clob locator of the Oracle driver; a write overwrites the value from its start. */
	static final class ClobLocator extends CLOB {
		/**
		 * A StringBuffer, so the writer's close can overwrite the value in place.
		 */
		final StringBuffer text;

		ClobLocator(String text) {
			this.text = new StringBuffer(text);
		}

		public long length() {
			return text.length();
		}

		public Writer getCharacterOutputStream() {
			return new StringWriter() {
				// The written text replaces the first min(written, current) characters, and a
				// longer text extends the value: "new body" (8 characters) written over the
				// 32-character old body would keep that body's last 24 characters.
				public void close() {
					String written = toString();
					text.replace(0, Math.min(written.length(), text.length()), written);
				}
			};
		}
	}

	/** A Blob locator of the Oracle driver; a write overwrites the value from its start. */
	static final class BlobLocator extends BLOB {
		byte[] bytes;

		BlobLocator(byte[] bytes) {
			this.bytes = bytes;
		}

		public long length() {
			return bytes.length;
		}

		public OutputStream getBinaryOutputStream() {
			return new ByteArrayOutputStream() {
				public void close() {
					byte[] written = toByteArray();
					// Same rule for bytes: the result is as long as the longer of the old and
					// written values, and old bytes past the written length stay, so 2 bytes
					// written over 200 give 200 bytes.
					byte[] value = new byte[Math.max(written.length, bytes.length)];
					System.arraycopy(bytes, 0, value, 0, bytes.length);
					System.arraycopy(written, 0, value, 0, written.length);
					bytes = value;
				}
			};
		}
	}

	/** The row with two LOB columns; the update SQL empties both and gives them new locators. */
	static final class LobRow {
		final boolean blob;
		/**
		 * Replaced as a whole by reset; a result set made earlier holds a clone of the array and
		 * keeps the old locators.
		 */
		Object[] locators = new Object[2];

		LobRow(boolean blob, Object[] values) {
			this.blob = blob;
			for (int i = 0; i < 2; i++)
				locators[i] = blob ? (Object) new BlobLocator((byte[]) values[i]) : new ClobLocator((String) values[i]);
		}

		/**
		 * Runs for the EMPTY_ update: both columns get new, empty locators, and the old ones no
		 * longer belong to the row.
		 */
		void reset() {
			locators = new Object[2];
			for (int i = 0; i < 2; i++)
				locators[i] = blob ? (Object) new BlobLocator(new byte[0]) : new ClobLocator("");
		}

		Object value(int i) {
			return blob ? (Object) ((BlobLocator) locators[i]).bytes : ((ClobLocator) locators[i]).text.toString();
		}
	}

	/** An Oracle connection holding one LobRow, seen through the JDBC calls the storer makes. */
	static final class FakeDatabase {
		final LobRow row;
		/**
		 * autoCommit and openStatements are shared by every proxy this database hands out;
		 * failQueries makes each executeQuery throw.
		 */
		boolean autoCommit = true;
		boolean failQueries;
		int openStatements;

		FakeDatabase(LobRow row) {
			this.row = row;
		}

		Connection connection() {
			return (Connection) proxy(Connection.class, new InvocationHandler() {
				public Object invoke(Object p, Method m, Object[] args) {
					String name = m.getName();
					if (name.equals("getAutoCommit"))
						return Boolean.valueOf(autoCommit);
					if (name.equals("setAutoCommit")) {
						autoCommit = ((Boolean) args[0]).booleanValue();
						return null;
					}
					// Each prepareStatement counts one open statement, whatever its SQL.
					if (name.equals("prepareStatement")) {
						openStatements++;
						return statement((String) args[0]);
					}
					return none(m.getReturnType());
				}
			});
		}

		PreparedStatement statement(final String sql) {
			return (PreparedStatement) proxy(PreparedStatement.class, new InvocationHandler() {
				// One flag per statement, so closing the same statement twice lowers
				// openStatements only once.
				boolean closed;

				public Object invoke(Object p, Method m, Object[] args) throws SQLException {
					String name = m.getName();
					if (name.equals("close")) {
						if (!closed)
							openStatements--;
						closed = true;
						return null;
					}
					if (name.equals("executeUpdate")) {
						// Only SQL containing EMPTY_ resets the locators; every update reports one
						// row changed.
						if (sql.indexOf("EMPTY_") >= 0)
							row.reset();
						return new Integer(1);
					}
					if (name.equals("executeQuery")) {
						if (failQueries)
							throw new SQLException("ORA-01555: snapshot too old");
						// The result set gets a copy of the current locators, so a later reset
						// does not change what it returns.
						return rows(row.locators.clone());
					}
					return none(m.getReturnType());
				}
			});
		}

		ResultSet rows(final Object[] locators) {
			return (ResultSet) proxy(ResultSet.class, new InvocationHandler() {
				// Lets next answer true on its first call only, so each result set has exactly one
				// row.
				boolean read;

				public Object invoke(Object p, Method m, Object[] args) {
					String name = m.getName();
					if (name.equals("next")) {
						boolean first = !read;
						read = true;
						return Boolean.valueOf(first);
					}
					// JDBC column indexes start at 1, so column 1 gives locators[0].
					if (name.equals("getClob") || name.equals("getBlob"))
						return locators[((Integer) args[0]).intValue() - 1];
					return none(m.getReturnType());
				}
			});
		}

		private static Object proxy(Class type, InvocationHandler handler) {
			return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
		}
	}
}
