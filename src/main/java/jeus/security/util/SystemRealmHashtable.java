package jeus.security.util;

import jeus.security.SystemRealm;

/**
 * Maps arbitrary keys to SystemRealm values in a fixed number of chained buckets, each with its
 * own lock object. Keyed calls hash to one bucket and work on its chain under that lock. The
 * shared count is changed on the table's monitor from inside a bucket lock. elements reads that
 * count once, then copies values while locking each bucket in turn.
 */
public class SystemRealmHashtable {
	private int capacity;
	private Element [] lists;
	private Object [] syncs;
	/**
	 * Written under the table's monitor, but read by size() and elements without it.
	 */
	private int size = 0;

	public SystemRealmHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for (int i = 0; i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final SystemRealm put(Object key, SystemRealm value) {
		int hash_code = key.hashCode();
		// For hash 42 and capacity 16, the mask leaves 42, and 42 % 16 picks bucket 10.
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		SystemRealm v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				// The cheap int comparison filters out most chain entries before the equals call.
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					e.value = value;
					// A repeated key only has its value swapped. The chain length and count stay
					// the same, and the previous value is returned.
					return v;
				} else {
					e = e.next;
				}
			}

			synchronized (this) {
				size++;
			}
			// Links the new entry at the chain head while the bucket lock is still held, so no
			// concurrent put can add the same key twice.
			Element n = new Element(lists[w_hash_code], key, value, hash_code);
			lists[w_hash_code] = n;
		}
		return v;
	}

	public final SystemRealm remove(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		SystemRealm v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			Element l = null;

			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					// Unlinks through the predecessor when there is one, or moves the bucket head
					// otherwise.
					if (l != null) {
						l.next = e.next;
					} else {
						lists[w_hash_code] = e.next;
					}
					synchronized (this) {
						size--;
					}
				}
				l = e;
				e = e.next;
			}
		}
		return v;
	}

	public final SystemRealm get(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		SystemRealm v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					return v;
				}
				e = e.next;
			}
		}
		// Null when no entry matches.
		return v;
	}

	public final boolean containsKey(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		boolean b = false;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					b = true;
					return b;
				}
				e = e.next;
			}
		}
		return b;
	}

	public final void clear() {
		for (int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				// The chain length is counted first so the shared count can be reduced by that
				// amount once the bucket is emptied.
				int n = 0;
				for (Element e = lists[i]; e != null; e = e.next) {
					n++;
				}
				lists[i] = null;
				synchronized (this) {
					size -= n;
				}
			}
		}
	}

	public final SystemRealm[] elements() {
		int i = 0, j = 0;
		// The array is sized from size on entry; j < v.length below stops the walk from overrunning
		// it.
		SystemRealm[] v = new SystemRealm[size];
		for (; i < capacity; i++) {
			synchronized (syncs[i]) {
				for (Element e = lists[i]; (e != null) && (j < v.length); j++, e = e.next) {
					v[j] = e.value;
				}
			}
		}
		// Returns a right-sized copy when fewer values were found than the count read on entry.
		if (j < v.length) {
			SystemRealm[] _v = new SystemRealm[j];
			System.arraycopy(v, 0, _v, 0, j);
			return _v;
		} else {
			return v;
		}
	}

	public final int size() {
		return size;
	}

	private class Element {
		public Element next;
		public Object key;
		public SystemRealm value;
		public int hash;

		public Element(Element e, Object k, SystemRealm v, int h) {
			next = e;
			key = k;
			value = v;
			hash = h;
		}
	}
}
