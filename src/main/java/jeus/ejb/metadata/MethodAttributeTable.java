package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jeus.ejb.MethodInterfaceType;

/**
 * Per-method attributes of a bean (transaction attributes, concurrency locks). A value is found
 * by the most specific key: name with parameters and interface, name with parameters, name with
 * interface, name, "*" with interface, "*"; the default value is the last resort.
 */
public class MethodAttributeTable<T> {
	private final Map<String, T> table = new HashMap<String, T>();
	private T defaultValue;

	public MethodAttributeTable(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public T getDefault() {
		return defaultValue;
	}

	public void setDefault(T value) {
		this.defaultValue = value;
	}

	private static String key(String name, Class[] params, MethodInterfaceType intf) {
		StringBuilder sb = new StringBuilder(name);
		if (params != null) {
			sb.append('(');
			for (int i = 0; i < params.length; i++) {
				if (i > 0)
					sb.append(',');
				sb.append(params[i].getName());
			}
			sb.append(')');
		}
		if (intf != null)
			sb.append('@').append(intf.name());
		return sb.toString();
	}

	/** params null means every overload; intf null means every interface. */
	public synchronized void set(String name, Class[] params, MethodInterfaceType intf, T value) {
		table.put(key(name, params, intf), value);
	}

	public synchronized T get(Method method, MethodInterfaceType intf) {
		String name = method.getName();
		Class[] params = method.getParameterTypes();
		T v = null;
		if (intf != null)
			v = table.get(key(name, params, intf));
		if (v == null)
			v = table.get(key(name, params, null));
		if (v == null && intf != null)
			v = table.get(key(name, null, intf));
		if (v == null)
			v = table.get(key(name, null, null));
		if (v == null && intf != null)
			v = table.get(key("*", null, intf));
		if (v == null)
			v = table.get(key("*", null, null));
		return v != null ? v : defaultValue;
	}

	public synchronized boolean isEmpty() {
		return table.isEmpty();
	}
}
