package jeus.servlet.util;

import java.math.BigDecimal;

/**
 * Contains methods for manipulating bytes.
 *
 */
final class ByteUtils
{
	/**
	 * The class should not be constructed, just used as a set of static
	 * functions.
	 */
	private ByteUtils()
	{
	}

	/**
	 * Get the least significative byte of a given int.
	 *
	 * @param value
	 *            value to get the byte from
	 * @return least significative byte as an integer
	 */
	public static int lo(int value)
	{
		int lo = value;

		// Values up to 255 are returned unchanged. lo(300) = 300 % 256 = 44.
		if (value > 255)
		{
			lo = Math.abs(value % 256);
		}

		return lo;
	}

	/**
	 * Get the most significative byte of a given int.
	 *
	 * @param value
	 *            value to get the byte from
	 * @return most significative byte as an integer
	 */
	public static int hi(int value)
	{
		int hi = 0;

		if (value > 255)
		{
			// hi(300) = 300 / 256 = 1. Values up to 255 give 0.
			hi = Math.abs(value / 256);
		}

		return hi;
	}

	/**
	 * Join the hi and lo bytes into an int.
	 *
	 * @param hi
	 *            the most significative byte
	 * @param lo
	 *            the least significative byte
	 * @return the joined int value
	 */
	public static int hilo2int(int hi, int lo)
	{
		// Inverse of hi and lo for values below 65536: hilo2int(1, 44) = 256 + 44 = 300.
		return lo | (hi << 8);
	}

	/**
	 * Converts the int array to a byte array.
	 *
	 * @param ints
	 *            int array to convert
	 * @return byte array converted
	 */
	public static byte[] itob(int ints[])
	{
		byte bytes[] = new byte[ints.length];

		for (int i = 0; i < ints.length; i++)
		{
			// Keeps only the low 8 bits. For example, 300 becomes 44 and 255 becomes (byte) -1.
			bytes[i] = (byte) (ints[i] & 0xFF);
		}

		return bytes;
	}

	/**
	 * Converts the byte array to an int array.
	 *
	 * @param bytes
	 *            byte array to convert
	 * @return int array converted
	 */
	public static int[] btoi(byte[] bytes)
	{
		int[] ints = new int[bytes.length];

		for (int i = 0; i < bytes.length; i++)
		{
			// Masking maps signed bytes to 0..255. For example, (byte) -1 becomes 255.
			ints[i] = bytes[i] & 0xFF;
		}

		return ints;
	}

	/**
	 * Return the ascii value of a char in a string.
	 *
	 * @param pos
	 *            the zero-based character position (index)
	 * @return the character ascii value, as an integer
	 */
	public static int ascval(String s, int pos)
	{
		// The byte cast keeps only the low 8 bits of the char.
		return (byte) s.charAt(pos) & 0xFF;
	}

	/**
	 * Return the BigDecimal value of a BCD (binary coded decimal).
	 *
	 * @param scale
	 *            number of digits after the decimal point.
	 * @return the BCD decimal value, as a BigDecimal
	 */
	public static BigDecimal bcd(String s, int scale)
	{
		// BCD needs two chars to represent a byte
		// (its hex value)
		StringBuilder hexval = new StringBuilder();
		// builds BCD as a hexa
		for (int i = 0; i < s.length(); i++)
		{
			// converts current char to hexadecimal
			StringBuilder hex = new StringBuilder(Integer.toString(ByteUtils.ascval(s, i), 16));
			// each byte must be represented with two chars
			if (hex.length() != 2)
			{
				// A single hex digit is padded, so 0x05 gives "05". Each byte therefore yields two
				// digits.
				hex.insert(0, "0");
			}
			hexval.append(hex);
		}
		if (scale > 0)
		{
			// Left-pads with zeros when scale exceeds the digit count. "05" with scale 3 becomes
			// "005".
			if (scale > hexval.length())
			{
				int count = scale - hexval.length();
				for (int i = 1; i <= count; i++)
				{
					hexval.insert(0, "0");
				}
			}
			// Bytes 0x12 0x34 with scale 2 give "1234", then "12.34". "005" with scale 3 gives
			// ".005", which is 0.005.
			hexval.insert(hexval.length() - scale, ".");
		}
		// Every nibble must be 0-9; a hex digit a-f makes the BigDecimal constructor throw
		// NumberFormatException.
		return new BigDecimal(hexval.toString());
	}
}
