package jeus.jms.server.persistent;

/**
 * Text form of block stamps.
 */
class BlockStamp {
	private static final char[] DIGITS =
		"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_".toCharArray();

	/**
	 * The value as an unsigned number in base 2^shift (shift 1 to 6): 4 gives hex, 6 base 64.
	 */
	static String toUnsignedString(long value, int shift) {
		char[] buf = new char[64];
		int pos = buf.length;
		long mask = (1L << shift) - 1;
		do {
			buf[--pos] = DIGITS[(int) (value & mask)];
			value >>>= shift;
		} while (value != 0);
		return new String(buf, pos, buf.length - pos);
	}
}
