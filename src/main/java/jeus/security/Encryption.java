/*
 * Encodes or decodes a password with 3DES when the algorithm name is "3des" in any letter case.
 * Any other name, including null, uses Base64.
 */
package jeus.security;

import jeus.util.JeusException;

public class Encryption {
	private static final String BASE64 = "base64";
	private static final String TRIPLE_DES = "3des";

	public static String encode(String algorithm, String password) {
		String encodedPassword;
		if(algorithm != null && algorithm.equalsIgnoreCase(TRIPLE_DES))
			encodedPassword = TripleDES.encode(password);
		else
			encodedPassword = Base64.encode(password);
		return encodedPassword;
	}

	/**
	 * decode picks its codec the same way, so callers must pass the same algorithm name they used
	 * to encode.
	 */
	public static String decode(String algorithm, String encodedPassword) throws JeusException {
		String password;
		if(algorithm != null && algorithm.equalsIgnoreCase(TRIPLE_DES))
			password = TripleDES.decode(encodedPassword);
		else
			password = Base64.decode(encodedPassword);
		return password;
	}
}
