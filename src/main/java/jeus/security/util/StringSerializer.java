package jeus.security.util;

import java.lang.reflect.Array;

/**
 * Turns the strings of a command line into values of a type: String, the primitive wrappers
 * and arrays of those.
 */
public class StringSerializer {
    /** A null string gives null, and "true" for Boolean (a flag given without value). */
    public static Object fromString(String value, Class type) {
        if (type == Boolean.class || type == Boolean.TYPE) {
            return value == null ? Boolean.TRUE : Boolean.valueOf(value);
        }
        if (value == null) {
            return null;
        }
        if (type == String.class || type == Object.class) {
            return value;
        }
        if (type == Integer.class || type == Integer.TYPE) {
            return Integer.valueOf(value);
        }
        if (type == Long.class || type == Long.TYPE) {
            return Long.valueOf(value);
        }
        if (type == Short.class || type == Short.TYPE) {
            return Short.valueOf(value);
        }
        if (type == Byte.class || type == Byte.TYPE) {
            return Byte.valueOf(value);
        }
        if (type == Double.class || type == Double.TYPE) {
            return Double.valueOf(value);
        }
        if (type == Float.class || type == Float.TYPE) {
            return Float.valueOf(value);
        }
        if (type == Character.class || type == Character.TYPE) {
            return new Character(value.charAt(0));
        }
        throw new IllegalArgumentException("Can not make a " + type.getName() + " from the string \"" + value + "\"");
    }

    /** An array of the component type of the array type, one element per string. */
    public static Object fromString(String[] values, Class arrayType) {
        Class component = arrayType.getComponentType();
        Object array = Array.newInstance(component, values.length);
        for (int i = 0; i < values.length; i++) {
            Array.set(array, i, fromString(values[i], component));
        }
        return array;
    }
}
