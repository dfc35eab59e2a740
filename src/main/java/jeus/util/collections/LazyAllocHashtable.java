/*
 * Keeps a synchronized map whose backing Hashtable (initial capacity 4) is made only by the first
 * put. Until then every read, remove and size call treats the missing table as an empty map.
 */
package jeus.util.collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * A synchronized map that allocates its table only when the first entry is put, for the many
 * maps (one per session) that stay empty.
 */
public class LazyAllocHashtable extends AbstractMap implements Cloneable, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Hashtable table;

	public synchronized Object put(Object key, Object value) {
		if (table == null)
			table = new Hashtable(4);
		return table.put(key, value);
	}

	public synchronized Object get(Object key) {
		return table == null ? null : table.get(key);
	}

	public synchronized boolean containsKey(Object key) {
		return table != null && table.containsKey(key);
	}

	public synchronized Object remove(Object key) {
		return table == null ? null : table.remove(key);
	}

	public synchronized int size() {
		return table == null ? 0 : table.size();
	}

	public synchronized void clear() {
		// Dropping the table instead of clearing it frees its storage; the next put allocates a
		// fresh one.
		table = null;
	}

	public synchronized Set entrySet() {
		return table == null ? Collections.emptySet() : table.entrySet();
	}

	public synchronized Object clone() {
		LazyAllocHashtable copy = new LazyAllocHashtable();
		if (table != null)
			copy.table = (Hashtable) table.clone();
		return copy;
	}
}
