/*
 * Keeps pairs in a volatile map that writers replace wholesale while holding the object's lock, so
 * readers get a finished snapshot without locking. Each write copies every entry.
 */
package jeus.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A map for many readers and few writers: a read takes no lock, a write copies the whole map.
 */
public class CopyOnWriteMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
	/**
	 * Replaced rather than changed in place once published; it starts as the immutable empty map.
	 */
	private volatile Map<K, V> map = Collections.emptyMap();

	public V get(Object key) {
		return map.get(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public int size() {
		return map.size();
	}

	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.unmodifiableMap(map).entrySet();
	}

	public synchronized V put(K key, V value) {
		Map<K, V> copy = new HashMap<K, V>(map);
		V old = copy.put(key, value);
		map = copy;
		return old;
	}

	public synchronized V remove(Object key) {
		if (!map.containsKey(key))
			return null;
		Map<K, V> copy = new HashMap<K, V>(map);
		V old = copy.remove(key);
		map = copy;
		return old;
	}

	public synchronized void clear() {
		map = Collections.emptyMap();
	}

	/**
	 * Also checks containsKey because a key mapped to null is present. For such a key this returns
	 * null and does not overwrite it.
	 */
	public synchronized V putIfAbsent(K key, V value) {
		V old = map.get(key);
		if (old != null || map.containsKey(key))
			return old;
		put(key, value);
		return null;
	}

	/**
	 * The nested remove and put re-enter the same monitor, so the check and the write stay one
	 * atomic step.
	 */
	public synchronized boolean remove(Object key, Object value) {
		if (map.containsKey(key) && eq(map.get(key), value)) {
			remove(key);
			return true;
		}
		return false;
	}

	public synchronized boolean replace(K key, V oldValue, V newValue) {
		if (map.containsKey(key) && eq(map.get(key), oldValue)) {
			put(key, newValue);
			return true;
		}
		return false;
	}

	public synchronized V replace(K key, V value) {
		return map.containsKey(key) ? put(key, value) : null;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
