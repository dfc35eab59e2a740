/*
 * Loads a class by name through the thread's context class loader, falling back to this class's
 * loader, and creates an instance of it. With no arguments it uses the no-argument constructor.
 * Otherwise it takes the first public constructor that has as many parameters as there are
 * arguments and where every parameter accepts its argument. Primitive parameters are compared
 * through their wrapper types, and null is accepted only for reference parameters.
 */
package jeus.security.util;

import java.lang.reflect.Constructor;

/**
 * Makes instances of configured classes.
 */
public class InstanceMaker {
    /**
     * A new instance of the class made with the constructor that takes the arguments (null or
     * none: the no-argument constructor).
     */
    public static <T> T makeInstance(String className, Object[] args) throws Exception {
        Class c = Class.forName(className, true, classLoader());
        if (args == null || args.length == 0) {
            return (T) c.newInstance();
        }
        Constructor[] constructors = c.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Class[] types = constructors[i].getParameterTypes();
            if (types.length != args.length) {
                continue;
            }
            boolean match = true;
            for (int j = 0; j < types.length && match; j++) {
                // An int parameter with an Integer argument matches because wrap turns int into
                // Integer; a null argument for an int parameter fails.
                match = args[j] == null ? !types[j].isPrimitive() : wrap(types[j]).isInstance(args[j]);
            }
            if (match) {
                return (T) constructors[i].newInstance(args);
            }
        }
        throw new NoSuchMethodException("no public constructor of " + className + " takes " + args.length + " such arguments");
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl == null ? InstanceMaker.class.getClassLoader() : cl;
    }

    private static Class wrap(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == Integer.TYPE) return Integer.class;
        if (c == Long.TYPE) return Long.class;
        if (c == Boolean.TYPE) return Boolean.class;
        if (c == Short.TYPE) return Short.class;
        if (c == Byte.TYPE) return Byte.class;
        if (c == Character.TYPE) return Character.class;
        if (c == Float.TYPE) return Float.class;
        // Double is the only primitive left here, since parameter types are never void.
        return Double.class;
    }
}
