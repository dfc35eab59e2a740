/*
 * Advances the wrapped Buffer's own position, so code reading the Buffer afterwards starts where
 * the stream stopped.
 */
package jeus.io.buffer;

import java.io.InputStream;

/**
 * Reads the remaining bytes of a Buffer, moving its position.
 */
public class BufferInputStream extends InputStream {

	private final Buffer buffer;

	public BufferInputStream(Buffer buffer) {
		this.buffer = buffer;
	}

	public int read() {
		// Masked to 0–255 so that a byte of 0xFF is not mistaken for end of stream.
		return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) {
		if (len == 0)
			return 0;
		int n = Math.min(len, buffer.remaining());
		// Returns -1 once nothing remains, but 0 for a zero-length request.
		if (n == 0)
			return -1;
		buffer.get(b, off, n);
		return n;
	}

	public int available() {
		return buffer.remaining();
	}
}
