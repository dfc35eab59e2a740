/*
 * Checks that the request body stream refuses a reset once more bytes than the mark limit have
 * been read, even though the underlying BufferedInputStream, with its 2-byte buffer, has had to
 * refill past the mark.
 */
package jeus.servlet.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The request body stream over a connection's buffered stream, as HttpServletRequestImpl makes it.
 */
public class ServletInputStreamImplTest {

	@Test
	public void resetPastTheMarkLimitFailsInsteadOfReadingOn() throws IOException {
		ServletInputStreamImpl in = new ServletInputStreamImpl(
				new BufferedInputStream(new ByteArrayInputStream("abcdefgh".getBytes("ISO-8859-1")), 2));
		// Eight bytes are allowed, the whole of "abcdefgh".
		in.setLimit(8);
		in.mark(1);
		byte[] b = new byte[4];
		assertEquals(4, in.read(b, 0, 4));
		try {
			in.reset();
			fail("reset after reading past the mark limit");
		} catch (IOException expected) {
		}
		// The failed reset leaves the position where it was, after the four bytes "abcd", so the
		// next byte is 'e'.
		assertEquals('e', in.read());
	}
}
