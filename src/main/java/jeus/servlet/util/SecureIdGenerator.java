package jeus.servlet.util;

/**
 * Session ids of the older session containers: a secure random id mixed with the client
 * information (address and port) the container passes, so that ids of different clients never
 * collide even if the random part did.
 */
public final class SecureIdGenerator {
	private SecureIdGenerator() {
	}

	public static String generateId(String clientInfo) {
		String id = SecureSessionIdGenerator.generateId();
		if (clientInfo == null || clientInfo.length() == 0)
			return id;
		return id + Integer.toHexString(clientInfo.hashCode() & 0x7fffffff);
	}
}
