package jeus.security.util;

/**
 * Maps arbitrary keys to UserHashSet values in a fixed number of chained buckets, each guarded by
 * its own lock object. Each keyed call computes one bucket index and walks that chain under its
 * lock. The total count is changed on the table's monitor while a bucket lock is held. elements
 * reads the count once on entry and visits buckets in index order, locking each in turn.
 */
public class UserHashSetHashtable {
	private int capacity;
	private Element [] lists;
	private Object [] syncs;
	/**
	 * Updated under the table's monitor; size() and elements read it directly.
	 */
	private int size = 0;

	public UserHashSetHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for (int i = 0; i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final UserHashSet put(Object key, UserHashSet value) {
		int hash_code = key.hashCode();
		// For hash 100 and capacity 7, the mask leaves 100, and 100 % 7 gives bucket 2.
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		UserHashSet v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				// Compares the stored hash first so equals is only called on likely matches.
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					e.value = value;
					// On a repeated key, the old set is returned and replaced in place. The count
					// does not change.
					return v;
				} else {
					e = e.next;
				}
			}

			synchronized (this) {
				size++;
			}
			// Head insertion happens under the same lock as the duplicate scan, which keeps each
			// key to one node per chain.
			Element n = new Element(lists[w_hash_code], key, value, hash_code);
			lists[w_hash_code] = n;
		}
		return v;
	}

	public final UserHashSet remove(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		UserHashSet v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			Element l = null;

			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					// Returns the removed set; it stays null if no node matched.
					v = e.value;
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

	public final UserHashSet get(Object key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		UserHashSet v = null;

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

	/**
	 * Each bucket is counted and emptied under its own lock, and the count drops by that bucket's
	 * length.
	 */
	public final void clear() {
		for (int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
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

	public final UserHashSet[] elements() {
		int i = 0, j = 0;
		UserHashSet[] v = new UserHashSet[size];
		for (; i < capacity; i++) {
			synchronized (syncs[i]) {
				// j < v.length keeps writes within the array if entries are added during the walk; if
				// fewer are found, a trimmed copy is returned.
				for (Element e = lists[i]; (e != null) && (j < v.length); j++, e = e.next) {
					v[j] = e.value;
				}
			}
		}

		// A walk that finds fewer values than the count read on entry returns a trimmed copy of
		// length j.
		if (j < v.length) {
			UserHashSet[] _v = new UserHashSet[j];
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
		public UserHashSet value;
		public int hash;

		public Element(Element e, Object k, UserHashSet v, int h) {
			next = e;
			key = k;
			value = v;
			hash = h;
		}
	}
}
