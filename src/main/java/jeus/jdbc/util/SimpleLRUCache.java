package jeus.jdbc.util;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import jeus.jdbc.stmt.PreparedStatementWrapper;

/**
 * A cache of at most its size entries that drops the entry used least recently. A dropped
 * statement wrapper is really closed.
 */
public class SimpleLRUCache<K, V> {
	private final int maxSize;
	private final LinkedHashMap<K, V> map;

	public SimpleLRUCache(int size) {
		this.maxSize = size;
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				if (size() <= maxSize)
					return false;
				evicted(eldest.getValue());
				return true;
			}
		};
	}

	public synchronized V getCacheValue(K key) {
		return map.get(key);
	}

	public synchronized void addCacheEntry(K key, V value) {
		map.put(key, value);
	}

	public synchronized int size() {
		return map.size();
	}

	/**
	 * Drops every entry, really closing the statements.
	 */
	public synchronized void clear() {
		for (V value : map.values())
			evicted(value);
		map.clear();
	}

	private void evicted(V value) {
		if (value instanceof PreparedStatementWrapper) {
			try {
				((PreparedStatementWrapper) value).realClose();
			} catch (SQLException ignored) {
			}
		}
	}
}
