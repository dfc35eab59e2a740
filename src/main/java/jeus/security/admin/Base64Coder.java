package jeus.security.admin;

/**
 * A command line tool for encoding and decoding text strings to/from the Base64 encoding.
 *
 * <p>Usage: <code>
 * base64 encode &lt;string to encode&gt;<br>
 * base64 decode &lt;string to decode&gt;
 * </code>
 *
 * <p>For example, <code>
 * &gt; base64 encode mypassword<br>
 * &nbsp;&nbsp;bXlwYXNzd29yZA==<br>
 * &gt; base64 decode bXlwYXNzd29yZA==<br>
 * &nbsp;&nbsp;mypassword
 * </code>
 */
public class Base64Coder {

	public Base64Coder() {}

	/**
	 * Needs exactly two arguments, a mode and a string. Any other count, or a mode other than
	 * exactly "encode" or "decode", prints help and returns.
	 */
	public static void main(String[] arg)  {
		if (arg.length != 2) {
			printHelp();
			return;
		}

		if (arg[0].equals("encode")) {
			String data = arg[1];
			// The coding itself is done by jeus.security.util.Base64Coder. This class only parses
			// arguments.
			System.out.println(jeus.security.util.Base64Coder.encode(data));
		} else if (arg[0].equals("decode")) {
			String data = arg[1];
			System.out.println(jeus.security.util.Base64Coder.decode(data));
		} else {
			printHelp();
		}
	}

	private static void printHelp() {
		System.out.println("Purpose: encode and decode text strings to/from the Base64 encoding");
		System.out.println("Usage..: base64 (encode | decode) <string to encode or decode>");
		System.out.println("Example: \"base64 encode mypassword\" -->  bXlwYXNzd29yZA==");
		System.out.println("         \"base64 decode bXlwYXNzd29yZA==\" -->  mypassword");
	}
}
