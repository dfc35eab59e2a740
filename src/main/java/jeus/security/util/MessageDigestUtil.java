package jeus.security.util;

/**
 * Helpers for message digests.
 */
public class MessageDigestUtil {
    public static String encodeBase64(byte[] digest) {
        return Base64Coder.byteArrayToBase64(digest);
    }
}
