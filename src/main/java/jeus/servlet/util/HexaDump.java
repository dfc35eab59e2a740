package jeus.servlet.util;

/**
 * Dump class to show ascii and hexa dumps of arrays of bytes.
 *
 */
public final class HexaDump
{
	/**
	 * Line separator, any platform.
	 */
	private static final String eol = System.getProperty("line.separator");

	/**
	 * Outputs a hexa formatted ASCII dump of the int array received.
	 *
	 * @param data
	 *            int array to dump
	 * @return resulting dump
	 */
	public static String dump(int[] data)
	{
		return (dump(ByteUtils.itob(data)));
	}

	/**
	 * Outputs a hexa formatted ASCII dump of the byte array received.
	 *
	 * @param data
	 *            byte array to dump
	 * @return resulting dump
	 */
	public static String dump(byte[] data)
	{
		return (dump(data, 0, data.length));
	}

	/**
	 * Outputs a hexa formatted ASCII dump of the byte array received.
	 *
	 * @param data
	 *            byte array to dump
	 * @param offset
	 *            array start position
	 * @param length
	 *            elements to dump
	 * @return resulting dump
	 */
	public static String dump(byte[] data, int offset, int length)
	{
		// Each line has a 6-digit hex offset, 16 hex bytes with '-' after the eighth, then the
		// printable characters.
		StringBuilder buffer = new StringBuilder();
		// Offset labels start at 0 whatever the offset argument is.
		int lineChangeOffset = 0;
		int column = 0;

		StringBuilder hexDump = new StringBuilder();
		StringBuilder chrDump = new StringBuilder();

		for (int pos = offset; pos < offset + length; pos++)
		{
			byte b = data[pos];
			hexDump.append(hex(b & 0xff, 2));
			chrDump.append(chr(b & 0xff));
			// Flushes a line after every 16th byte.
			if (++column > 15)
			{
				buffer.append("   ").append(hex(lineChangeOffset, 6)).append("  ").append(hexDump).append("  ").append(
						chrDump).append(eol);
				column = 0;
				lineChangeOffset += 16;
				hexDump = new StringBuilder();
				chrDump = new StringBuilder();
			}
			else if (column == 8)
			{
				// After byte 8 the separator is '-' instead of a space, splitting the line into
				// two groups.
				hexDump.append("-");
			}
			else
			{
				hexDump.append(" ");
			}
		}
		if (column != 0)
		{
			// Pads a short last line at 3 characters per missing byte so the character column
			// lines up.
			for (; column < 16; column++)
			{
				hexDump.append("   ");
				chrDump.append(" ");
			}
			// Drops the trailing space left by the padding.
			hexDump.deleteCharAt(hexDump.length() - 1);

			buffer.append("   ").append(hex(lineChangeOffset, 6)).append("  ").append(hexDump).append("  ").append(
					chrDump).append(eol);
		}

		// Reports the length argument as the byte count.
		buffer.append("  Dump: ").append(length).append(" byte(s).").append(eol);

		return buffer.toString();
	}

	/**
	 * Return the hexa value based on the decimal value received.
	 *
	 * @param value
	 *            the decimal value
	 * @param length
	 *            number of chars to represent the hexadecimal
	 * @return the corresponding hexadecimal value
	 */
	public static String hex(int value, int length)
	{
		// hex(10, 2) gives "0A". A value too wide for length becomes stars, so hex(256, 2) gives
		// "**".
		StringBuilder str = new StringBuilder(Integer.toString(value, 16).toUpperCase());

		// if the resulting string is smaller than length, left pad it with zeroes
		if (str.length() < length)
		{
			// size difference
			int falta = length - str.length();
			for (int i = 1; i <= falta; i++)
			{
				str.insert(0, "0");
			}
		}
		else if (str.length() > length)
		{
			str = new StringBuilder();
			for (int i = 1; i <= length; i++)
			{
				str.append("*");
			}
		}

		return str.toString();
	}

	/**
	 * Return a character for the given hexadecimal value.
	 *
	 * @param value
	 *            hexadecimal value represented as an integer
	 * @return the character for the hexadecimal value received. If the
	 *         corresponding character is not a printable character, the dot
	 *         character is returned
	 */
	public static String chr(int value)
	{
		/* anything with ascii value between 32 and 127 is returned, otherwise
		 * just return the dot character, which indicates a non-printable
		 * character */
		if (value >= 32 && value <= 127)
		{
			// Values 32 to 127 become one character; everything else shows as '.'.
			return new String(new byte[] { (byte) (value & 0xFF) });
		}
		else
		{
			return ".";
		}
	}
}
