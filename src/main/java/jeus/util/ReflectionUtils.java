package jeus.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Reflection helpers.
 */
public class ReflectionUtils {
	/** Sets the accessible flag with the privileges of the server code. */
	public static void setAccessible(final AccessibleObject object, final boolean flag) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				object.setAccessible(flag);
				return null;
			}
		});
	}

	/**
	 * Calls the method called name of target that takes args.length parameters (none for null
	 * args), looking through its class and superclasses.
	 */
	public static Object invokeMethod(Object target, String name, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		int count = args == null ? 0 : args.length;
		Method method = findMethod(target.getClass(), name, count);
		if (method == null)
			throw new NoSuchMethodException(target.getClass().getName() + "." + name + " with " + count + " parameters");
		if (!method.isAccessible())
			setAccessible(method, true);
		return method.invoke(target, args == null ? new Object[0] : args);
	}

	private static Method findMethod(Class c, String name, int count) {
		Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == count)
				return methods[i];
		}
		for (Class k = c; k != null; k = k.getSuperclass()) {
			methods = k.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == count)
					return methods[i];
			}
		}
		return null;
	}
}
