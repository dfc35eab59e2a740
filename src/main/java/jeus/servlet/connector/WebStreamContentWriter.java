package jeus.servlet.connector;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.handler.StreamContentWriter;

/**
 * Writes the bytes of a web response as they are: a byte[], or a ByteBuffer. The output adaptors
 * fill their buffers without a flip, so a buffer goes as its bytes up to its position, as the
 * other connections of the server take it; one not filled (position 0) as its remaining bytes.
 * Web protocols frame their messages themselves, so the header is ignored.
 */
public class WebStreamContentWriter implements StreamContentWriter {

	public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
		if (toBeWritten.position() > 0) {
			ByteBuffer b = toBeWritten.duplicate();
			b.flip();
			return new Object[] { b };
		}
		return new Object[] { toBeWritten };
	}

	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		if (toBeWritten instanceof byte[]) {
			return new Object[] { ByteBuffer.wrap((byte[]) toBeWritten) };
		}
		if (toBeWritten instanceof ByteBuffer) {
			return getBufferToBeWrite((ByteBuffer) toBeWritten, header);
		}
		throw new IOException("a web connection cannot write " + (toBeWritten == null ? "null" : toBeWritten.getClass().getName()));
	}
}
