/*
 * Converts between text and Base64: strings go through their UTF-8 bytes, and byte arrays use the
 * standard java.util.Base64 encoder and MIME decoder.
 */
package jeus.security.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding of strings (as UTF-8) and byte arrays.
 */
public class Base64Coder {
    private static final String CHARSET = "UTF-8";

    public static String encode(String s) {
        try {
            return byteArrayToBase64(s.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @throws IllegalArgumentException if the string is not Base64
     */
    public static String decode(String s) {
        try {
            return new String(base64ToByteArray(s), CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static String byteArrayToBase64(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @throws IllegalArgumentException if the string is not Base64
     */
    public static byte[] base64ToByteArray(String s) {
        // The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
        // input still decodes; the trim drops surrounding blanks.
        return java.util.Base64.getMimeDecoder().decode(s.trim());
    }

    public static boolean isBase64(String s) {
        // Stricter than base64ToByteArray: the trimmed text must be non-empty, a multiple of four
        // long, and accepted by the basic decoder, which rejects line breaks; "abc" fails on
        // length alone.
        if (s == null || s.trim().length() == 0 || s.trim().length() % 4 != 0) {
            return false;
        }
        try {
            java.util.Base64.getDecoder().decode(s.trim());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
