package jeus.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An insertion-ordered map that is also a queue: the eldest entry comes out first
 * (removeEldestValue), and recovered entries (say, messages given back after a rollback) go back
 * in front of all others, so they come out again first.
 */
public class LinkedHashMap extends java.util.LinkedHashMap {
	public LinkedHashMap() {
		super();
	}

	public LinkedHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	/** Removes the eldest entry and returns its value; null when the map is empty. */
	public Object removeEldestValue() {
		Iterator it = entrySet().iterator();
		if (!it.hasNext())
			return null;
		Object value = ((Map.Entry) it.next()).getValue();
		it.remove();
		return value;
	}

	/** The value of the index-th entry (0 is the eldest). */
	public Object getValue(int index) {
		if (index < 0 || index >= size())
			throw new IndexOutOfBoundsException("index " + index + ", size " + size());
		Iterator it = values().iterator();
		for (int i = 0; i < index; i++)
			it.next();
		return it.next();
	}

	/** Puts the entry in front of all others; returns the value it replaces. */
	public Object recover(Object key, Object value) {
		Object previous = remove(key);
		List rest = new ArrayList(entrySet());
		super.clear();
		super.put(key, value);
		putEntries(rest);
		return previous;
	}

	/** Puts the entries of recovered, in their order, in front of all others. */
	public void recover(Map recovered) {
		if (recovered.isEmpty())
			return;
		for (Iterator it = recovered.keySet().iterator(); it.hasNext();)
			remove(it.next());
		List rest = new ArrayList(entrySet());
		super.clear();
		putAll(recovered);
		putEntries(rest);
	}

	private void putEntries(List entries) {
		for (int i = 0; i < entries.size(); i++) {
			Map.Entry e = (Map.Entry) entries.get(i);
			super.put(e.getKey(), e.getValue());
		}
	}
}
