/*
 * Holds an env-entry value of a simple type and binds it directly. Text given later through
 * setValue is converted to the declared type. A present value is bound as it is, unless a lookup
 * name sends the entry to EnvRef's link handling.
 */
package jeus.container.namingenv;

import javax.naming.NamingException;

/**
 * An env-entry: a value of a simple type (String, a primitive wrapper, Class or an enum).
 */
public class SimpleEnvEntry extends EnvRef {
	private final Class type;
	/**
	 * Not final, because setValue replaces it after construction.
	 */
	private Object value;

	public SimpleEnvEntry(String name, Class type, Object value) {
		super(name);
		this.type = type;
		this.value = value;
	}

	/**
	 * Primitives and enums pass at once; otherwise only String, Class and the eight wrapper types
	 * pass, and null never does.
	 */
	public static boolean isSimpleEnvEntryType(Class type) {
		if (type == null)
			return false;
		if (type.isPrimitive() || type.isEnum())
			return true;
		return type == String.class || type == Character.class || type == Integer.class || type == Boolean.class
				|| type == Double.class || type == Byte.class || type == Short.class || type == Long.class
				|| type == Float.class || type == Class.class;
	}

	public Class getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/** Sets the value from its text, converted to the entry's type. */
	public void setValue(Object value) {
		// Only String input is converted; any other object is stored as given, with no check
		// against the type.
		this.value = value instanceof String ? convert((String) value, type) : value;
	}

	public static Object convert(String text, Class type) {
		// Null text, a null type or String returns the text as given, untrimmed.
		if (text == null || type == null || type == String.class)
			return text;
		String t = text.trim();
		// Numbers parse after trimming, so " 42 " with int.class gives Integer 42; text that
		// cannot be parsed throws NumberFormatException.
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(t);
		if (type == Long.class || type == long.class)
			return Long.valueOf(t);
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(t);
		if (type == Double.class || type == double.class)
			return Double.valueOf(t);
		if (type == Float.class || type == float.class)
			return Float.valueOf(t);
		if (type == Short.class || type == short.class)
			return Short.valueOf(t);
		if (type == Byte.class || type == byte.class)
			return Byte.valueOf(t);
		// Only the first character is kept: "yes" gives 'y', and empty text gives '\0'.
		if (type == Character.class || type == char.class)
			return Character.valueOf(t.length() == 0 ? '\0' : t.charAt(0));
		// After trimming, the text must match a constant name exactly, or Enum.valueOf throws
		// IllegalArgumentException.
		if (type.isEnum())
			return Enum.valueOf(type, t);
		return text;
	}

	@Override
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		// A null value falls through to EnvRef, so the entry can still resolve by lookup or link.
		if (value != null && lookupName == null)
			return value;
		return super.getBindingObject(manager);
	}
}
