/*
 * Serves DataInput reads from a ByteBuffer. Each read first calls the subclass's reserve with the
 * bytes it needs, so the subclass can fill or grow the buffer, then takes the value in the
 * buffer's byte order. Strings go through ProtocolUtil.readUTF, and readLine always throws.
 */
package jeus.jms.common.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class BufferInputStream extends InputStream implements DataInput {
	protected ByteBuffer buffer;

	public BufferInputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public BufferInputStream(int initialCapacity) {
		// Limit 0 makes the new buffer read as empty, so the first read depends on reserve to
		// supply data.
		buffer = (ByteBuffer)ByteBuffer.allocate(initialCapacity).limit(0);
	}

	public ByteBuffer buffer() {
		return buffer;
	}

	public int read() throws IOException {
		reserve(1);
		// Masking gives 0..255, e.g. byte -1 returns 255.
		return buffer.get() & 0xff;
	}

	public byte readByte() throws IOException {
		reserve(1);
		return buffer.get();
	}

	public char readChar() throws IOException {
		reserve(2);
		return buffer.getChar();
	}

	public double readDouble() throws IOException {
		reserve(8);
		return buffer.getDouble();
	}

	public float readFloat() throws IOException {
		reserve(4);
		return buffer.getFloat();
	}

	public int readInt() throws IOException {
		reserve(4);
		return buffer.getInt();
	}

	public int readUnsignedByte() throws IOException {
		reserve(1);
		return buffer.get() & 0xff;
	}

	public int readUnsignedShort() throws IOException {
		reserve(2);
		return buffer.getShort() & 0xffff;
	}

	public long readLong() throws IOException {
		reserve(8);
		return buffer.getLong();
	}

	public short readShort() throws IOException {
		reserve(2);
		return buffer.getShort();
	}

	public boolean readBoolean() throws IOException {
		reserve(1);
		return (buffer.get() != 0);
	}

	public int skipBytes(int length) throws IOException {
		reserve(length);
		// Always reports exactly length as skipped once reserve returns.
		buffer.position(buffer.position() + length);
		return length;
	}

	public void readFully(byte dataArray[]) throws IOException {
		reserve(dataArray.length);
		buffer.get(dataArray);
	}

	public void readFully(byte dataArray[], int index, int length) throws IOException {
		reserve(length);
		buffer.get(dataArray, index, length);
	}

	public String readLine() throws IOException {
		throw new IOException("not supported");
	}

	public String readUTF() throws IOException {
		return ProtocolUtil.readUTF(this);
	}

	protected void reserveBuffer(int length) {
		// Copies bytes 0 up to the old position into a heap buffer sized at least the old
		// capacity, then sets the limit to length. E.g. old position 10, capacity 16, length 30:
		// new capacity 30, position 10, limit 30.
		ByteBuffer buffer = ByteBuffer.allocate(Math.max(length, this.buffer.capacity()));
		buffer.put((ByteBuffer)this.buffer.flip()).limit(length);
		this.buffer = buffer;
	}

	protected abstract void reserve(int bytes) throws IOException;
}
