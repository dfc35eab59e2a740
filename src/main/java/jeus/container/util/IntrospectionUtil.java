package jeus.container.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.lang.reflect.Method;

/**
 * JavaBeans property names and types of setter methods, as used for injection targets.
 */
public final class IntrospectionUtil {
	private IntrospectionUtil() {
	}

	/**
	 * "setFooBar" gives "fooBar"; "setURL" gives "URL". A method that is not a one-argument setter
	 * is rejected.
	 */
	public static String getPropertyName(Method method) throws IntrospectionException {
		String name = method.getName();
		if (!name.startsWith("set") || name.length() <= 3 || method.getParameterTypes().length != 1)
			throw new IntrospectionException(method + " is not a setter method");
		return Introspector.decapitalize(name.substring(3));
	}

	public static Class getPropertyType(Method method) throws IntrospectionException {
		getPropertyName(method);
		return method.getParameterTypes()[0];
	}
}
