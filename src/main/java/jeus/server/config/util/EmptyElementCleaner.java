package jeus.server.config.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.bind.JAXBElement;

import jeus.xml.binding.util.JeusBinding;

/**
 * Drops the leftovers of edits from a configuration tree: empty lists become unset, and child
 * elements all of whose properties are unset are removed (an element without any property, a
 * marker such as all-target, stays).
 */
public class EmptyElementCleaner {

	/**
	 * @param element the tree to clean
	 * @param query its query (for the log of the caller; the cleaning does not depend on it)
	 * @return whether the element itself ended up empty
	 */
	public boolean clean(Object element, String query) {
		if (element == null)
			return true;
		boolean empty = true;
		boolean hasFields = false;
		for (Class<?> c = element.getClass(); c != null && c != JeusBinding.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
					continue;
				hasFields = true;
				try {
					field.setAccessible(true);
					Object value = field.get(element);
					if (value == null)
						continue;
					if (value instanceof Collection) {
						Collection<?> list = (Collection<?>) value;
						for (Iterator<?> it = list.iterator(); it.hasNext();) {
							Object item = it.next();
							Object inner = item instanceof JAXBElement ? ((JAXBElement<?>) item).getValue() : item;
							if (isBinding(inner) && hasProperties(inner) && clean(inner, query))
								it.remove();
						}
						if (list.isEmpty()) {
							field.set(element, null);
							continue;
						}
					} else if (isBinding(value) && hasProperties(value) && clean(value, query)) {
						field.set(element, null);
						continue;
					}
					empty = false;
				} catch (IllegalAccessException e) {
					empty = false;
				}
			}
		}
		return hasFields && empty;
	}

	private static boolean isBinding(Object o) {
		return o != null && o.getClass().getName().startsWith("jeus.") && !o.getClass().isEnum();
	}

	private static boolean hasProperties(Object o) {
		for (Class<?> c = o.getClass(); c != null && c != JeusBinding.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))
					return true;
			}
		}
		return false;
	}
}
