package jeus.servlet.util;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that hands out its buffer without copying (the first getCount() bytes
 * are the data), patches an int at a position already written, compares its content with a byte
 * array, and remembers the largest count it ever held.
 */
public class JSVByteArrayOutputStream extends ByteArrayOutputStream {
	private int maxCount = 0;

	public JSVByteArrayOutputStream(int size) {
		super(size);
	}

	/** The internal buffer itself; only the first getCount() bytes are valid. */
	public byte[] getByteArray() {
		return buf;
	}

	public int getCount() {
		return count;
	}

	public int getMaxCount() {
		return count > maxCount ? count : maxCount;
	}

	/**
	 * Writes value big-endian into the four bytes at pos, which must already have been written.
	 */
	public void writeInt(int pos, int value) {
		buf[pos] = (byte) (value >>> 24);
		buf[pos + 1] = (byte) (value >>> 16);
		buf[pos + 2] = (byte) (value >>> 8);
		buf[pos + 3] = (byte) value;
	}

	/** True when the content equals the array byte for byte; false for null. */
	public boolean isEqualTo(byte[] other) {
		if (other == null || other.length != count)
			return false;
		for (int i = 0; i < count; i++) {
			if (buf[i] != other[i])
				return false;
		}
		return true;
	}

	public void reset() {
		if (count > maxCount)
			maxCount = count;
		super.reset();
	}
}
