package jeus.connector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the configuration properties of resource adapters and managed connection factories
 * through their JavaBean setters.
 */
public class ConnectorUtility {

    /**
     * The class a config-property-type names; a wrapper type gives its primitive, since setters
     * of resource adapters usually take primitives.
     */
    public static Class getTypeClass(String typeName) throws ClassNotFoundException {
        typeName = typeName.trim();
        if (typeName.equals("java.lang.Boolean")) return boolean.class;
        if (typeName.equals("java.lang.Integer")) return int.class;
        if (typeName.equals("java.lang.Double")) return double.class;
        if (typeName.equals("java.lang.Byte")) return byte.class;
        if (typeName.equals("java.lang.Short")) return short.class;
        if (typeName.equals("java.lang.Long")) return long.class;
        if (typeName.equals("java.lang.Float")) return float.class;
        if (typeName.equals("java.lang.Character")) return char.class;
        return Class.forName(typeName);
    }

    /**
     * The wrapper class of a primitive type; any other type is returned as it is.
     */
    public static Class getWrapperClass(Class type) {
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == char.class) return Character.class;
        return type;
    }

    /**
     * Converts the text of a config-property-value to the type.
     */
    public static Object getValue(Class type, String value) throws Exception {
        Class wrapper = getWrapperClass(type);
        if (wrapper == String.class)
            return value;
        if (wrapper == Character.class)
            return Character.valueOf(value.charAt(0));
        return wrapper.getMethod("valueOf", new Class[] { String.class })
                .invoke(null, new Object[] { value.trim() });
    }

    /**
     * Calls the public method; an exception the method throws is rethrown as it is.
     */
    public static Object invokeMethod(Class cl, String methodName, Class[] argTypes, Object target, Object[] args)
            throws Exception {
        Method method = cl.getMethod(methodName, argTypes);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof Exception)
                throw (Exception) cause;
            throw e;
        }
    }

    /**
     * Calls set&lt;name&gt; with the value converted to the type, first with the primitive type and
     * then with its wrapper.
     */
    public static void setProperty(Object target, String name, String typeName, String value) throws Exception {
        Class type = getTypeClass(typeName == null || typeName.equals("") ? "java.lang.String" : typeName);
        Object[] args = new Object[] { getValue(type, value) };
        String setter = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
        try {
            invokeMethod(target.getClass(), setter, new Class[] { type }, target, args);
        } catch (NoSuchMethodException e) {
            invokeMethod(target.getClass(), setter, new Class[] { getWrapperClass(type) }, target, args);
        }
    }
}
