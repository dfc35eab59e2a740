/*
 * Holds a byte array with an offset and length into it, checked once on construction; the array is
 * kept by reference, not copied.
 */
package jeus.util;

/**
 * A slice of a byte array, to be written without copying.
 */
public class ByteArray {
	private final byte[] bytes;
	private final int offset;
	private final int length;

	public ByteArray(byte[] bytes, int offset, int length) {
		// For example, a 10-byte array with offset 8 and length 3 is rejected, since 8 + 3 = 11 >
		// 10.
		if (offset < 0 || length < 0 || offset + length > bytes.length)
			throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", array " + bytes.length);
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
