/*
 * Serves DataOutput writes into a ByteBuffer. Each writer first calls the subclass's reserve with
 * its byte count so the subclass can make room, then puts the value in the buffer's byte order.
 * UTF strings go through ProtocolUtil.writeUTF.
 */
package jeus.jms.common.util;

import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class BufferOutputStream extends OutputStream implements DataOutput {
	protected ByteBuffer buffer;

	public BufferOutputStream(int initialCapacity) {
		// Heap buffer with position 0 and limit equal to capacity.
		buffer = ByteBuffer.allocate(initialCapacity);
	}

	public BufferOutputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * reserve may swap in a new buffer, so fetch this after writing instead of keeping an earlier
	 * reference.
	 */
	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void writeDouble(double value) throws IOException {
		reserve(8);
		buffer.putDouble(value);
	}

	public void writeFloat(float value) throws IOException {
		reserve(4);
		buffer.putFloat(value);
	}

	public void write(int b) throws IOException {
		reserve(1);
		buffer.put((byte)b);
	}

	public void writeByte(int value) throws IOException {
		reserve(1);
		buffer.put((byte)value);
	}

	public void writeChar(int value) throws IOException {
		reserve(2);
		buffer.putChar((char)value);
	}

	public void writeInt(int value) throws IOException {
		reserve(4);
		buffer.putInt(value);
	}

	public void writeShort(int value) throws IOException {
		reserve(2);
		buffer.putShort((short)value);
	}

	public void writeLong(long value) throws IOException {
		reserve(8);
		buffer.putLong(value);
	}

	public void writeBoolean(boolean b) throws IOException {
		reserve(1);
		buffer.put((byte)(b? 1 : 0));
	}

	public void write(byte b[], int off, int len) throws IOException {
		// Room is reserved before the bounds check runs.
		reserve(len);
		// The (off + len) < 0 test catches int overflow, e.g. off 10 with len Integer.MAX_VALUE.
		if (((off < 0) || (off > b.length) || (len < 0) ||  ((off + len) > b.length) || ((off + len) < 0)))
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return;
		buffer.put(b, off, len);
	}

	public void writeBytes(String str) throws IOException {
		reserve(str.length());
		int len = str.length();
		for (int i = 0; i < len; i++)
			buffer.put((byte)str.charAt(i));
	}

	public void writeChars(String str) throws IOException {
		reserve(str.length() << 1);
		int len = str.length();
		for (int i = 0; i < len; i++) {
			int v = str.charAt(i);
			// Two bytes per char, high byte first whatever the buffer's order: 'A' writes 0x00
			// then 0x41.
			buffer.put((byte)((v >>> 8) & 0xff));
			buffer.put((byte)((v >>> 0) & 0xff));
		}
	}

	public void writeUTF(String str) throws IOException {
		ProtocolUtil.writeUTF(str, this);
	}

	protected abstract void reserve(int bytes) throws IOException;
}
