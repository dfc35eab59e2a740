package jeus.servlet.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The tables that keep a session's attributes as bytes and write them out with the session.
 */
public class SerializedObjectTableTest {

	/** An attribute that the table stores as bytes (a String is left as it is). */
	private static Hashtable attribute(String name, Object value) {
		Hashtable values = new Hashtable();
		values.put(name, value);
		return values;
	}

	@Test
	public void storedAttributesAreWrittenOutAndReadBack() throws Exception {
		SerializedObjectTable table = SerializedObjectTable.getSerializedObjectTable(true);
		table.serialize(attribute("count", Integer.valueOf(7)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count = table.serialize(out, attribute("user", "kim"));
		assertEquals(2, count);

		Hashtable read = new Hashtable();
		table.deserialize(new ByteArrayInputStream(out.toByteArray()), count, read);
		assertEquals("kim", read.get("user"));
		assertEquals(Integer.valueOf(7), read.get("count"));
	}

	@Test
	public void anAttributeStoredAfterTheSessionWasWrittenOutCanBeRead() throws Exception {
		NewObjIOObjectTable table = new NewObjIOObjectTable(null, true);
		table.serialize(new ByteArrayOutputStream(), new Hashtable());

		table.serialize(attribute("count", Integer.valueOf(7)));
		assertEquals(Integer.valueOf(7), table.deserialize("count"));
	}
}
