package jeus.servlet.util;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Generates session ids: 20 random bytes from a SecureRandom in URL-safe Base64 (27 characters of
 * [0-9A-Za-z_-]), so that the id can travel in a cookie and in a URL unescaped.
 */
public final class SecureSessionIdGenerator {
	private static final SecureRandom random = new SecureRandom();

	private SecureSessionIdGenerator() {
	}

	public static String generateId() {
		byte[] bytes = new byte[20];
		synchronized (random) {
			random.nextBytes(bytes);
		}
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
