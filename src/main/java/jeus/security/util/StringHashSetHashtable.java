/*
 * Maps arbitrary keys to StringHashSet values in a fixed number of chained buckets that are never
 * resized. Each bucket has its own lock object, so calls that land on different buckets do not
 * block each other. Each keyed call hashes the key to a bucket, takes that bucket's lock and walks
 * its chain. The entry count is kept apart from the buckets and is changed under the table's own
 * monitor. elements reads that count once to size its result and then locks the buckets one at a
 * time.
 */
package jeus.security.util;

public class StringHashSetHashtable {
	private int capacity;
	private Element [] lists;
	private Object [] syncs;
	/**
	 * Declared volatile so size() can read the latest count without taking a lock.
	 */
	private volatile int size = 0;

	/**
	 * The capacity sets the bucket count for the table's whole life. Each bucket starts with an
	 * empty chain and its own lock object.
	 */
	public StringHashSetHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for (int i = 0; i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final StringHashSet put(Object key, StringHashSet value) {
		int hash_code = key.hashCode();
		// Masking off the sign bit keeps the index non-negative before the modulo. For hash -7 and
		// capacity 10, -7 & 0x7fffffff is 2147483641, and 2147483641 % 10 gives bucket 1.
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		StringHashSet v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				// The stored hash is compared first, so equals runs only on entries whose full
				// hash already matches.
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					e.value = value;
					// An existing key keeps its place in the chain and its count. Only the value
					// is replaced, and the old value is returned.
					return v;
				} else {
					e = e.next;
				}
			}

			// Bucket locks do not cover size, so this monitor orders count changes that come from
			// different buckets.
			synchronized (this) {
				size++;
			}
			// The new entry goes at the head of the chain. v is still null at this point, so a key
			// that was not present returns null.
			Element n = new Element(lists[w_hash_code], key, value, hash_code);
			lists[w_hash_code] = n;
		}
		return v;
	}

	public final StringHashSet remove(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		StringHashSet v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			Element l = null;

			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					// l trails e by one node; when the match is the head there is no predecessor,
					// so the bucket head itself is moved past it.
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

	public final StringHashSet get(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		StringHashSet v = null;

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
		// Returns null when the key is absent.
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
				// Each chain is counted before it is dropped, so size falls by exactly the entries
				// cleared from this bucket. Entries added to buckets already cleared stay counted.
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

	public final StringHashSet[] elements() {
		int i = 0, j = 0;
		int count = size;
		StringHashSet[] v = new StringHashSet[count];
		for (; i < capacity; i++) {
			synchronized (syncs[i]) {
				// j < count keeps writes inside the array when entries are added during the walk.
				for (Element e = lists[i]; (e != null) && (j < count); j++, e = e.next) {
					v[j] = e.value;
				}
			}
		}
		// When fewer entries were found than the count read on entry, a copy of length j is
		// returned, so the result has no trailing nulls.
		if (j < count) {
			StringHashSet[] _v = new StringHashSet[j];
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
		public StringHashSet value;
		public int hash;

		public Element(Element e, Object k, StringHashSet v, int h) {
			next = e;
			key = k;
			value = v;
			hash = h;
		}
	}
}
