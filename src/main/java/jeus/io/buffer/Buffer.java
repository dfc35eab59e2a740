/*
 * Passes each call to the wrapped ByteBuffer and returns this from the mutators so calls can be
 * chained; getByteBuffer returns that same ByteBuffer, so both share one position and limit.
 */
package jeus.io.buffer;

import java.nio.ByteBuffer;

/**
 * A byte buffer of the I/O layer, over a java.nio ByteBuffer, with the same position, limit and
 * flip rules.
 */
public class Buffer {

	private final ByteBuffer byteBuffer;

	public Buffer(ByteBuffer byteBuffer) {
		this.byteBuffer = byteBuffer;
	}

	public static Buffer allocate(int capacity) {
		return new Buffer(ByteBuffer.allocate(capacity));
	}

	public static Buffer allocateDirect(int capacity) {
		// The memory lies outside the Java heap, which suits channel I/O.
		return new Buffer(ByteBuffer.allocateDirect(capacity));
	}

	public ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	public int capacity() {
		return byteBuffer.capacity();
	}

	public int position() {
		return byteBuffer.position();
	}

	public int limit() {
		return byteBuffer.limit();
	}

	public Buffer limit(int newLimit) {
		byteBuffer.limit(newLimit);
		return this;
	}

	public int remaining() {
		return byteBuffer.remaining();
	}

	public boolean hasRemaining() {
		return byteBuffer.hasRemaining();
	}

	public Buffer flip() {
		// After writing, sets the limit to the position and the position to zero, so the written
		// bytes can be read.
		byteBuffer.flip();
		return this;
	}

	public Buffer clear() {
		byteBuffer.clear();
		return this;
	}

	public byte get() {
		return byteBuffer.get();
	}

	public Buffer get(byte[] dst) {
		byteBuffer.get(dst);
		return this;
	}

	public Buffer get(byte[] dst, int offset, int length) {
		byteBuffer.get(dst, offset, length);
		return this;
	}

	public int getInt() {
		// Reads four bytes in the ByteBuffer's order, which is big-endian unless it was changed
		// through getByteBuffer.
		return byteBuffer.getInt();
	}

	public Buffer put(byte[] src, int offset, int length) {
		byteBuffer.put(src, offset, length);
		return this;
	}
}
