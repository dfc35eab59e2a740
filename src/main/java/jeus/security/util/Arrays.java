/*
 * Null-tolerant lookup of a string in an array, and equality of two byte arrays.
 */
package jeus.security.util;

/**
 * Array helpers.
 */
public class Arrays {
    public static boolean contains(String[] array, String s) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            // A null element matches only a null s, so contains(new String[]{null}, null) is true.
            if (array[i] == null ? s == null : array[i].equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean compareByteArrays(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
