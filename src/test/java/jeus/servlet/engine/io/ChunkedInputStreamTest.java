/*
 * Checks that a chunked request body whose size line is negative fails on the first read with a
 * fixed message rather than being taken as a length.
 */
package jeus.servlet.engine.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The body of a request sent with "Transfer-Encoding: chunked", as HttpServletRequestImpl reads it.
 */
public class ChunkedInputStreamTest {

	private static ChunkedInputStream body(String s) throws IOException {
		return new ChunkedInputStream(new ByteArrayInputStream(s.getBytes("ISO-8859-1")));
	}

	@Test
	public void aNegativeChunkSizeIsABadChunkSize() throws IOException {
		ChunkedInputStream in = body("-5\r\nabcde\r\n0\r\n\r\n");
		try {
			in.read(new byte[10], 0, 10);
			fail("a negative chunk size was taken");
		} catch (IOException e) {
			// The message text is compared exactly, so changing its wording in ChunkedInputStream
			// breaks this test.
			assertEquals("bad chunk size : -5", e.getMessage());
		}
	}
}
