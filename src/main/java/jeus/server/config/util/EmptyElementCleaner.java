package jeus.server.config.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.bind.JAXBElement;

import jeus.xml.binding.util.JeusBinding;

/**
 * Drops the leftovers of edits from a configuration tree: empty lists become unset, and a child
 * element that holds a list and is left with no property set (a wrapper such as servers or
 * resource refs whose entries were all removed) is removed. Other elements stay even when all
 * their properties are unset, since their presence means something (all-target, say).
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
							if (isBinding(inner) && clean(inner, query) && hasList(inner))
								it.remove();
						}
						if (list.isEmpty()) {
							field.set(element, null);
							continue;
						}
					} else if (isBinding(value) && clean(value, query) && hasList(value)) {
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

	private static boolean hasList(Object o) {
		for (Class<?> c = o.getClass(); c != null && c != JeusBinding.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && Collection.class.isAssignableFrom(field.getType()))
					return true;
			}
		}
		return false;
	}
}
