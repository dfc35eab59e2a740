/*
 * Grows the write buffer on demand. reserve first widens the limit within the existing capacity
 * and asks the subclass's allocateNew for a buffer only when capacity runs out.
 */
package jeus.jms.common.util;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class AbstractBufferOutputStream extends BufferOutputStream {
	public AbstractBufferOutputStream(int initialCapacity) {
		super(initialCapacity);
	}

	public AbstractBufferOutputStream(ByteBuffer buffer) {
		super(buffer);
	}

	protected void reserve(int bytes) throws IOException {
		if (buffer.remaining() >= bytes)
			return;
		// E.g. position 10, limit 12, capacity 64, 8 bytes needed: limit becomes 18 with no
		// allocation.
		if ((buffer.capacity() - buffer.position()) >= bytes)
			buffer.limit(buffer.position() +bytes);
		else
			buffer = allocateNew(bytes);
	}

	protected abstract ByteBuffer allocateNew(int size);
}
