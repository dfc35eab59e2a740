/*
 * Both getDataSource forms reduce their settings to a Vector of ConnectorProperty and hand it to
 * createDataSource, which loads and instantiates the class and then calls setProperty once per
 * property, in list order. setProperty derives the setter name, converts the string value to the
 * declared type, looks for a public one-argument setter taking that type or its primitive, and
 * invokes it. A failure in loading or in any single property ends the build with
 * DBDataSourceException, so the properties after it are never set.
 */
package jeus.jdbc.datasource;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

/**
 * Builds the vendor's data source object named in the settings and sets its properties through
 * the data source's setters: a property "URL" of type java.lang.String calls setURL(String).
 */
public class DataSourceGenerator {

	public static Object getDataSource(DBDSBindInfo info) throws DBDataSourceException {
		return createDataSource(info.getDataSourceClassName(), info.properties);
	}

	/**
	 * The plain vendor data source of a data source configured by id.
	 */
	public static Object getDataSource(JDBCConnectionPoolInfo info) throws DBDataSourceException {
		// Copies each configured property into a ConnectorProperty so both entry points can share
		// createDataSource. With no properties the list stays empty and the data source keeps only
		// its own defaults.
		Vector properties = new Vector();
		if (info.getProperties() != null) {
			for (Iterator it = info.getProperties().iterator(); it.hasNext();) {
				ResourceConfigurationProperty p = (ResourceConfigurationProperty) it.next();
				ConnectorProperty cp = new ConnectorProperty();
				cp.setName(p.getName());
				cp.setType(p.getType());
				cp.setValue(p.getValue());
				properties.add(cp);
			}
		}
		return createDataSource(info.getDataSourceClassName(), properties);
	}

	static Object createDataSource(String className, Vector properties) throws DBDataSourceException {
		Object ds;
		Class cl;
		try {
			// A loader supplied by DBDSBinder wins; without one, the calling thread's context
			// loader is used. Class.forName with true also initializes the class.
			ClassLoader loader = DBDSBinder.getDSClassLoader();
			if (loader == null)
				loader = Thread.currentThread().getContextClassLoader();
			cl = Class.forName(className, true, loader);
			// newInstance needs an accessible no-argument constructor; anything it throws is
			// wrapped with the class name.
			ds = cl.newInstance();
		} catch (Throwable t) {
			throw new DBDataSourceException("cannot create the data source class " + className, t);
		}
		for (int i = 0; properties != null && i < properties.size(); i++) {
			ConnectorProperty prop = (ConnectorProperty) properties.get(i);
			setProperty(cl, ds, prop.getName(), prop.getType(), prop.getValue());
		}
		return ds;
	}

	/**
	 * Calls set&lt;name&gt; with the value converted to the given type; the setter may take the
	 * primitive or the wrapper type.
	 */
	static void setProperty(Class cl, Object ds, String name, String type, String value)
			throws DBDataSourceException {
		// Only the first letter is upper-cased: "serverName" gives setServerName and "URL" gives
		// setURL. This line runs before the try, so an empty name escapes as
		// StringIndexOutOfBoundsException rather than as DBDataSourceException.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			// A null or empty type means String. Any other type must be a fully qualified class
			// name such as java.lang.Integer, and that class is both the conversion target and the
			// parameter type the setter is matched against.
			Class wrapper = Class.forName(type == null || type.equals("") ? "java.lang.String" : type);
			Object arg = convert(wrapper, value);
			Method method = findSetter(cl, setter, wrapper);
			if (method == null)
				throw new NoSuchMethodException(cl.getName() + "." + setter + "(" + wrapper.getName() + ")");
			method.invoke(ds, new Object[] { arg });
		} catch (Throwable t) {
			// The message gets the class and setter names. The underlying failure, including the
			// NoSuchMethodException raised when no setter matches, is kept as the cause.
			throw new DBDataSourceException(9043, new String[] { cl.getName(), setter }, t);
		}
	}

	/**
	 * Scans the public methods, inherited ones included, and returns the first whose name matches
	 * and whose single parameter is exactly the wrapper or its primitive. For Integer, both
	 * setPort(int) and setPort(Integer) match, but setPort(long) does not.
	 */
	private static Method findSetter(Class cl, String setter, Class wrapper) {
		Class primitive = primitiveOf(wrapper);
		Method[] methods = cl.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (!m.getName().equals(setter) || m.getParameterTypes().length != 1)
				continue;
			Class p = m.getParameterTypes()[0];
			if (p == wrapper || p == primitive)
				return m;
		}
		return null;
	}

	/**
	 * Character takes the first char, so an empty value fails. Properties reads the value with
	 * each ';' turned into a line break, so "a=1;b=2" gives a=1 and b=2. Every other type goes
	 * through its static valueOf(String) with the value trimmed, so " 42 " becomes Integer 42, and
	 * a type without such a method fails with NoSuchMethodException.
	 */
	private static Object convert(Class type, String value) throws Exception {
		if (type == String.class)
			return value;
		if (type == Character.class)
			return Character.valueOf(value.charAt(0));
		if (type == Properties.class) {
			Properties p = new Properties();
			p.load(new StringReader(value.replace(';', '\n')));
			return p;
		}
		// Boolean, Integer, Double, Byte, Short, Long and Float all have valueOf(String).
		return type.getMethod("valueOf", new Class[] { String.class }).invoke(null, new Object[] { value.trim() });
	}

	/**
	 * Returns null for types that have no primitive, such as String and Properties, so findSetter
	 * then matches only the exact class.
	 */
	private static Class primitiveOf(Class wrapper) {
		if (wrapper == Boolean.class) return boolean.class;
		if (wrapper == Integer.class) return int.class;
		if (wrapper == Double.class) return double.class;
		if (wrapper == Byte.class) return byte.class;
		if (wrapper == Short.class) return short.class;
		if (wrapper == Long.class) return long.class;
		if (wrapper == Float.class) return float.class;
		if (wrapper == Character.class) return char.class;
		return null;
	}
}
