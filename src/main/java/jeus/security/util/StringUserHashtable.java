/*
 * Maps String names to User objects in a fixed number of chained buckets, each guarded by its own
 * lock object. Lookups and updates hash the name to one bucket and walk that chain under its lock.
 * The shared entry count is guarded by a separate private lock that is taken inside the bucket
 * lock. elements and keys size their arrays from that count, then lock the buckets one by one in
 * index order.
 */
package jeus.security.util;

import jeus.security.acl.User;

public class StringUserHashtable {
	private int capacity;
	private Element [] lists;
	private Object [] syncs;
	/**
	 * Not volatile; writes happen under sizeLock, but size() reads the field without that lock.
	 */
	private int size = 0;
	/**
	 * A private lock for the count, so code outside the class can never hold the monitor that
	 * guards size.
	 */
	private final Object sizeLock = new Object();

	/**
	 * Every bucket gets a distinct lock object, so contention is limited to names that hash to the
	 * same bucket.
	 */
	public StringUserHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for (int i = 0; i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final User put(String key, User value) {
		int hash_code = key.hashCode();
		// For hash 23 and capacity 10, the mask leaves 23 unchanged and 23 % 10 gives bucket 3.
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		User v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				// Compares the cached hash before equals, to skip string comparisons on most chain
				// entries.
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					e.value = value;
					return v;
				} else {
					e = e.next;
				}
			}

			// The count is raised before the node is linked. Both steps run under the bucket lock,
			// so readers of this bucket never see one without the other.
			synchronized (sizeLock) {
				size++;
			}
			Element n = new Element(lists[w_hash_code], key, value, hash_code);
			lists[w_hash_code] = n;
		}
		return v;
	}

	public final User remove(String key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		User v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			Element l = null;

			while (e != null) {
				// A match is unlinked either through its predecessor l or by moving the bucket
				// head, then the count drops by one.
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					if (l != null) {
						l.next = e.next;
					} else {
						lists[w_hash_code] = e.next;
					}
					synchronized (sizeLock) {
						size--;
					}
				}
				l = e;
				e = e.next;
			}
		}

		return v;
	}

	public final User get(String key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		User v = null;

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

	public final boolean containsKey(String key) {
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
	 * Buckets are cleared one at a time. A put into a bucket that has already been cleared
	 * survives the clear and stays counted.
	 */
	public final void clear() {
		for (int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				int n = 0;
				for (Element e = lists[i]; e != null; e = e.next) {
					n++;
				}
				lists[i] = null;
				synchronized (sizeLock) {
					size -= n;
				}
			}
		}
	}

	public final User[] elements() {
		int i = 0, j = 0;
		// The array size comes from the count read once on entry. Entries removed during the walk
		// show up as j ending short, and the copy below trims the array.
		User[] v = new User[this.size()];
		for (; i < capacity; i++) {
			synchronized (syncs[i]) {
				for (Element e = lists[i]; (e != null) && (j < v.length); j++, e = e.next) {
					v[j] = e.value;
				}
			}
		}
		if (j < v.length) {
			User[] _v = new User[j];
			System.arraycopy(v, 0, _v, 0, j);
			return _v;
		} else {
			return v;
		}
	}

	public final String[] keys() {
		int i = 0, j = 0;
		String[] v = new String[this.size()];
		for (; i < capacity; i++) {
			synchronized (syncs[i]) {
				// j < v.length caps writes at the array length taken on entry; a short walk is trimmed
				// below.
				for (Element e = lists[i]; (e != null) && (j < v.length); j++, e = e.next) {
					v[j] = e.key;
				}
			}
		}
		if (j < v.length) {
			String[] _v = new String[j];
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
		public String key;
		public User value;
		public int hash;

		public Element(Element e, String k, User v, int h) {
			next = e;
			key = k;
			value = v;
			hash = h;
		}
	}
}
