package jeus.util.cnet;

/**
 * No bounds checks: buf needs room at off for every byte written or read, or an
 * ArrayIndexOutOfBoundsException is thrown.
 */
public class NetUtil {

	/**
	 * Write a short int to buf.
	 * 
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int offset of where to write in buf.
	 * @param v
	 *            int value (truncated to 2 bytes)
	 */
	public static void writeShort(byte[] buf, int off, int v) {
		// Only the low 16 bits of v are written, high byte first. For example, 0x12345 becomes
		// 0x23, 0x45.
		buf[off + 0] = (byte) ((v >> 8) & 0xff);
		buf[off + 1] = (byte) ((v >> 0) & 0xff);
	}

	/**
	 * Write an int to buf as Big-Endian.
	 * 
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int offset of where to write in buf.
	 * @param v
	 *            int value
	 */
	public static void writeInt(byte[] buf, int off, int v) {
		writeInt(buf, off, v, false);
	}

	/**
	 * Write an int to buf.
	 * 
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int offset of where to write in buf.
	 * @param v
	 *            int value
	 * @param isLittleEndian
	 *            boolean true for little-endian, false otherwise.
	 */
	public static void writeInt(byte[] buf, int off, int v,
			boolean isLittleEndian) {
		if (isLittleEndian) {
			// For example, 0x01020304 is stored as 04 03 02 01 from off onward.
			buf[off + 3] = (byte) ((v >> 24) & 0xff);
			buf[off + 2] = (byte) ((v >> 16) & 0xff);
			buf[off + 1] = (byte) ((v >> 8) & 0xff);
			buf[off + 0] = (byte) (v & 0xff);
		} else {
			buf[off + 0] = (byte) ((v >> 24) & 0xff);
			buf[off + 1] = (byte) ((v >> 16) & 0xff);
			buf[off + 2] = (byte) ((v >> 8) & 0xff);
			buf[off + 3] = (byte) (v & 0xff);
		}
	}

	/**
	 * Writes a long to the buffer.
	 * 
	 * @param buf
	 *            Destination buffer.
	 * @param off
	 *            Where to start writing in the buffer.
	 * @param v
	 *            Long to write.
	 */
	public static void writeLong(byte[] buf, int off, long v) {
		// Always big-endian. Eight bytes starting at off are written.
		buf[off + 7] = (byte) (v & 0xFF);
		buf[off + 6] = (byte) ((v >>> 8) & 0xFF);
		buf[off + 5] = (byte) ((v >>> 16) & 0xFF);
		buf[off + 4] = (byte) ((v >>> 24) & 0xFF);
		buf[off + 3] = (byte) ((v >>> 32) & 0xFF);
		buf[off + 2] = (byte) ((v >>> 40) & 0xFF);
		buf[off + 1] = (byte) ((v >>> 48) & 0xFF);
		buf[off + 0] = (byte) ((v >>> 56) & 0xFF);
	}

	/**
	 * Read a Big-Endian short value from a byte array.
	 * 
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int offset in buf.
	 * @return short
	 */
	public static short readShort(byte[] buf, int off) {
		int ch1 = buf[off + 0] & 0xff;
		int ch2 = buf[off + 1] & 0xff;
		// The masks stop sign extension. The cast back to short makes FF FF read as -1.
		return (short) ((ch1 << 8) + ch2);
	}

	/**
	 * Reads an int from buf as Big-Endian.
	 * 
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int offset in buf to start reading.
	 * @return int
	 */
	public static int readInt(byte[] buf, int off) {
		int ch1 = buf[off + 0] & 0xff;
		int ch2 = buf[off + 1] & 0xff;
		int ch3 = buf[off + 2] & 0xff;
		int ch4 = buf[off + 3] & 0xff;
		// The shifted bytes never overlap, so + gives the same result as |.
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
	}

	/**
	 * Reads a long from buffer. buffer should be at least 8 bytes.
	 * 
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int offset in buf to start reading.
	 * @return long
	 */
	public static long readLong(byte[] buf, int off) {
		// The low word is masked so a negative low int does not borrow from the high word. For
		// example, 00 00 00 00 FF FF FF FF reads as 4294967295, not -1.
		return (((long) readInt(buf, off) << 32) + (readInt(buf, off + 4) & 0xFFFFFFFFL));
	}

	/**
	 * The textual form of an IPv4 (4 bytes) or IPv6 (16 bytes) address.
	 */
	public static String getIPAddrString(byte[] addr) {
		try {
			return java.net.InetAddress.getByAddress(addr).getHostAddress();
		} catch (java.net.UnknownHostException e) {
			throw new IllegalArgumentException("not an IP address of " + addr.length + " bytes");
		}
	}
}
