package jeus.servlet.session2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * A session restored from its serialized form has no table of serialized attributes, which is
 * transient; its attributes are read and set all the same.
 */
public class HttpSessionBaseTest {

	@Test
	public void aRestoredSessionAnswersAnUnknownNameAndTakesANewAttribute() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new HttpSessionBase());
		out.close();
		HttpSessionBase session = (HttpSessionBase) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertNull(session.getAttribute("cart"));
		session.setAttribute("cart", "book");
		assertEquals("book", session.getAttribute("cart"));
	}
}
