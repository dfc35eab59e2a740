package jeus.util;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public class ArrayUtil {
	/**
	 * The elements of a, then of b, in an array of a's component type (b's when a is null).
	 */
	public static Object[] concatArrays(Object[] a, Object[] b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		Object[] result = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + b.length);
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/** The elements of all arrays, in order, in an array of their component type. */
	public static Object[] concatArrays(Object[][] arrays) {
		int length = 0;
		for (int i = 0; i < arrays.length; i++)
			length += arrays[i] == null ? 0 : arrays[i].length;
		Class type = arrays.getClass().getComponentType().getComponentType();
		Object[] result = (Object[]) Array.newInstance(type, length);
		int at = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] == null)
				continue;
			System.arraycopy(arrays[i], 0, result, at, arrays[i].length);
			at += arrays[i].length;
		}
		return result;
	}

	/** Whether both arrays hold equal elements in the same order. */
	public static boolean isSameArray(Object[] a, Object[] b) {
		return java.util.Arrays.equals(a, b);
	}
}
