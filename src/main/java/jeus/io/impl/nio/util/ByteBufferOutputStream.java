package jeus.io.impl.nio.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes into a heap ByteBuffer that grows as needed. getByteBuffer gives the buffer as written
 * (its position is the number of bytes written), ready to be flipped.
 */
public class ByteBufferOutputStream extends OutputStream {

	private ByteBuffer buffer;

	public ByteBufferOutputStream(int initialSize) {
		buffer = ByteBuffer.allocate(Math.max(initialSize, 16));
	}

	private void ensure(int more) {
		if (buffer.remaining() >= more)
			return;
		int size = Math.max(buffer.capacity() * 2, buffer.position() + more);
		ByteBuffer bigger = ByteBuffer.allocate(size);
		buffer.flip();
		bigger.put(buffer);
		buffer = bigger;
	}

	public void write(int b) {
		ensure(1);
		buffer.put((byte) b);
	}

	public void write(byte[] b, int off, int len) {
		ensure(len);
		buffer.put(b, off, len);
	}

	public ByteBuffer getByteBuffer() {
		return buffer;
	}
}
