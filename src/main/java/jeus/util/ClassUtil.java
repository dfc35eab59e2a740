package jeus.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class helpers of the annotation readers and interceptors.
 */
public class ClassUtil {

	/**
	 * Whether a value of the wrapper class actual can be passed to a parameter of the primitive
	 * type expected (unboxing, then widening): Integer to long, yes; Long to int, no.
	 */
	public static boolean checkSafePrimitiveTypeConversion(Class actual, Class expected) {
		Class primitive = unwrap(actual);
		if (primitive == null)
			return false;
		if (primitive == expected)
			return true;
		if (expected == boolean.class || primitive == boolean.class)
			return false;
		if (expected == char.class)
			return false;
		if (primitive == char.class)
			return expected == int.class || expected == long.class || expected == float.class || expected == double.class;
		return rank(primitive) < rank(expected);
	}

	private static int rank(Class c) {
		if (c == byte.class)
			return 1;
		if (c == short.class)
			return 2;
		if (c == int.class)
			return 3;
		if (c == long.class)
			return 4;
		if (c == float.class)
			return 5;
		if (c == double.class)
			return 6;
		return 0;
	}

	private static Class unwrap(Class c) {
		if (c == Integer.class) return int.class;
		if (c == Long.class) return long.class;
		if (c == Short.class) return short.class;
		if (c == Byte.class) return byte.class;
		if (c == Character.class) return char.class;
		if (c == Boolean.class) return boolean.class;
		if (c == Float.class) return float.class;
		if (c == Double.class) return double.class;
		return null;
	}

	/** The fields declared by cls and its superclasses below stop (stop excluded). */
	public static Field[] getAllDeclaredFields(Class cls, Class stop) {
		return getFields(cls, stop, false);
	}

	public static Field[] getAllStaticFields(Class cls, Class stop) {
		return getFields(cls, stop, true);
	}

	private static Field[] getFields(Class cls, Class stop, boolean staticOnly) {
		List<Field> fields = new ArrayList<Field>();
		for (Class c = cls; c != null && c != stop; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				if (!staticOnly || Modifier.isStatic(declared[i].getModifiers()))
					fields.add(declared[i]);
			}
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * The methods declared by cls and its superclasses below stop; a method that a subclass
	 * overrides is left out.
	 */
	public static List<Method> getAllMethods(Class cls, Class stop) {
		return getMethods(cls, stop, false);
	}

	public static List<Method> getAllStaticMethods(Class cls, Class stop) {
		return getMethods(cls, stop, true);
	}

	private static List<Method> getMethods(Class cls, Class stop, boolean staticOnly) {
		List<Method> methods = new ArrayList<Method>();
		Set<String> seen = new HashSet<String>();
		for (Class c = cls; c != null && c != stop; c = c.getSuperclass()) {
			Method[] declared = c.getDeclaredMethods();
			for (int i = 0; i < declared.length; i++) {
				Method m = declared[i];
				int mod = m.getModifiers();
				if (m.isBridge() || m.isSynthetic() || (staticOnly && !Modifier.isStatic(mod)))
					continue;
				if (!Modifier.isPrivate(mod) && !Modifier.isStatic(mod)) {
					String signature = m.getName() + Arrays.asList(m.getParameterTypes());
					if (!seen.add(signature))
						continue;
				}
				methods.add(m);
			}
		}
		return methods;
	}
}
