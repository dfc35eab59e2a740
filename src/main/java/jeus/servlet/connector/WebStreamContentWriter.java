package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.handler.StreamContentWriter;

/**
 * Writes the bytes of a web response as they are: a byte[] or a ByteBuffer (its remaining bytes).
 * Web protocols frame their messages themselves, so the header is ignored.
 */
public class WebStreamContentWriter implements StreamContentWriter {

	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		if (toBeWritten instanceof byte[]) {
			return new Object[] { ByteBuffer.wrap((byte[]) toBeWritten) };
		}
		if (toBeWritten instanceof ByteBuffer) {
			return new Object[] { toBeWritten };
		}
		throw new IOException("a web connection cannot write " + (toBeWritten == null ? "null" : toBeWritten.getClass().getName()));
	}
}
