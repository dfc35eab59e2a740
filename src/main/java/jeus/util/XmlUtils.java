package jeus.util;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

/**
 * Helpers for the JAXB objects of the configuration files.
 */
public class XmlUtils {

	/**
	 * Writes the schema defaults into a configuration object: every unset simple field (a
	 * String, a number, a Boolean, an enum) takes the value its getter answers for it (the
	 * binding classes answer the schema default for an unset field), and the same is done for
	 * every child object and list element. Returns the object itself.
	 */
	public static <T> T fillDefault(T object) {
		fill(object, new IdentityHashMap<Object, Object>());
		return object;
	}

	private static void fill(Object object, Map<Object, Object> seen) {
		if (object == null || seen.containsKey(object) || !isBinding(object.getClass()))
			return;
		seen.put(object, object);
		for (Class c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
					continue;
				try {
					field.setAccessible(true);
					Object value = field.get(object);
					if (value == null) {
						if (isSimple(field.getType())) {
							Object def = invokeGetter(object, field.getName());
							if (def != null && field.getType().isInstance(def))
								field.set(object, def);
						}
					} else if (value instanceof Collection) {
						for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
							Object item = it.next();
							fill(item instanceof JAXBElement ? ((JAXBElement) item).getValue() : item, seen);
						}
					} else if (value instanceof JAXBElement) {
						fill(((JAXBElement) value).getValue(), seen);
					} else {
						fill(value, seen);
					}
				} catch (Exception e) {
					// a field that can not be read or set keeps its value
				}
			}
		}
	}

	private static boolean isBinding(Class c) {
		String name = c.getName();
		return name.startsWith("jeus.") && !c.isEnum();
	}

	private static boolean isSimple(Class c) {
		return c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class || c == Character.class
				|| c.isEnum() || c == javax.xml.datatype.Duration.class;
	}

	private static Object invokeGetter(Object object, String fieldName) throws Exception {
		String name = fieldName.startsWith("_") ? fieldName.substring(1) : fieldName;
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method m = findMethod(object.getClass(), "get" + suffix);
		if (m == null)
			m = findMethod(object.getClass(), "is" + suffix);
		return m == null ? null : m.invoke(object);
	}

	private static Method findMethod(Class c, String name) {
		try {
			Method m = c.getMethod(name);
			return m.getParameterTypes().length == 0 ? m : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * The XML of a configuration object on one line (for logs), or its toString when it can not
	 * be written.
	 */
	public static String stripToString(Object object) {
		if (object == null)
			return "null";
		try {
			JAXBContext context = JAXBContext.newInstance(object.getClass());
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			Object element = object;
			if (!(object instanceof JAXBElement) && object.getClass().getAnnotation(XmlRootElement.class) == null) {
				String simple = object.getClass().getSimpleName();
				if (simple.endsWith("Type"))
					simple = simple.substring(0, simple.length() - 4);
				element = new JAXBElement(new QName(simple), object.getClass(), object);
			}
			StringWriter out = new StringWriter();
			marshaller.marshal(element, out);
			return out.toString().replaceAll(">\\s+<", "><").trim();
		} catch (Throwable t) {
			return String.valueOf(object);
		}
	}
}
