/*
 * Packs ints, longs and 16-bit values into bytes with the most significant byte first and reads
 * them back. The put methods write into a caller's array at an offset, and the convert methods
 * either allocate a new array or read from one.
 */
package jeus.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * Big-endian (network order) conversions between numbers and bytes, for the wire formats of the
 * transaction manager and the RMI transport.
 */
public final class ByteUtil {
	private ByteUtil() {
	}

	public static byte[] convertToByte(int value) {
		byte[] b = new byte[4];
		putInt(b, 0, value);
		return b;
	}

	public static byte[] convertToByte(long value) {
		byte[] b = new byte[8];
		putLong(b, 0, value);
		return b;
	}

	public static int convertToInt(byte[] b) {
		return convertToInt(b, 0);
	}

	public static int convertToInt(byte[] b, int offset) {
		// Each byte is masked with 0xff before shifting so a negative byte does not sign-extend
		// over the higher bytes; the bytes 0x00 0x00 0x01 0x02 give 258.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}

	public static long convertToLong(byte[] b) {
		return convertToLong(b, 0);
	}

	public static long convertToLong(byte[] b, int offset) {
		// The low half is masked to 32 unsigned bits, because a negative int would otherwise fill
		// the high half with ones when widened to long.
		return ((long) convertToInt(b, offset) << 32) | (convertToInt(b, offset + 4) & 0xffffffffL);
	}

	public static int convertToUnsignedShort(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}

	public static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) (value >>> 24);
		b[offset + 1] = (byte) (value >>> 16);
		b[offset + 2] = (byte) (value >>> 8);
		b[offset + 3] = (byte) value;
	}

	public static void putLong(byte[] b, int offset, long value) {
		putInt(b, offset, (int) (value >>> 32));
		putInt(b, offset + 4, (int) value);
	}

	/** Writes the low 16 bits of value. */
	public static void putUnsingedShort(byte[] b, int offset, int value) {
		b[offset] = (byte) (value >>> 8);
		b[offset + 1] = (byte) value;
	}

	public static int readInt(DataInput in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return convertToInt(b, 0);
	}

	/** A hash of the bytes' content (0 for null). */
	public static int getHashCode(byte[] b) {
		if (b == null)
			return 0;
		int h = 1;
		for (int i = 0; i < b.length; i++)
			h = 31 * h + b[i];
		return h;
	}
}
