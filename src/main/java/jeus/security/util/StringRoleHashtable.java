/*
 * Maps String names to Role objects in a fixed set of chained buckets, one lock object per bucket.
 * put, remove, get and containsKey hash the name to a bucket and walk that chain under its lock.
 * Every change to the entry count goes through adjustSize, which runs on the table's monitor. keys
 * and elements walk the buckets in the same index order, so if nothing changes between the two
 * calls, a name and its role sit at the same position in both arrays.
 */
package jeus.security.util;

import jeus.security.acl.Role;

public class StringRoleHashtable {
	private int capacity;
	private Element [] lists;
	private Object [] syncs;
	/**
	 * The count is volatile so size() sees the value adjustSize last wrote without locking.
	 */
	private volatile int size = 0;

	public StringRoleHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for (int i = 0; i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}

	public final Role put(String key, Role value) {
		int hash_code = key.hashCode();
		// For hash -1 and capacity 8, masking gives 2147483647, and 2147483647 % 8 selects bucket
		// 7.
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		Role v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					e.value = value;
					return v;
				} else {
					e = e.next;
				}
			}

			// The duplicate scan and the link both happen under the same bucket lock, so two puts
			// of one new name cannot both insert it.
			adjustSize(1);
			Element n = new Element(lists[w_hash_code], key, value, hash_code);
			lists[w_hash_code] = n;
		}
		return v;
	}

	public final Role remove(String key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		Role v = null;

		synchronized (syncs[w_hash_code]) {
			Element e = lists[w_hash_code];
			Element l = null;

			while (e != null) {
				if ((hash_code == e.hash) && key.equals(e.key)) {
					v = e.value;
					// With a predecessor the node is spliced out through l.next. Otherwise the
					// bucket head moves to the next node.
					if (l != null) {
						l.next = e.next;
					} else {
						lists[w_hash_code] = e.next;
					}
					adjustSize(-1);
				}
				l = e;
				e = e.next;
			}
		}
		return v;
	}

	public final Role get(String key) {
		int hash_code = key.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;
		Role v = null;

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

	public final void clear() {
		for (int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				int n = 0;
				for (Element e = lists[i]; e != null; e = e.next) {
					n++;
				}
				lists[i] = null;
				// Lowers the count by the chain length counted just before the bucket was emptied.
				adjustSize(-n);
			}
		}
	}

	public final Role[] elements() {
		int i = 0, j = 0;
		// The array length comes from size() read once, before any bucket is locked.
		Role[] v = new Role[this.size()];
		for (; i < capacity; i++) {
			synchronized (syncs[i]) {
				// Buckets are locked one at a time; j < v.length keeps writes inside the array if
				// entries appear mid-walk.
				for (Element e = lists[i]; (e != null) && (j < v.length); j++, e = e.next) {
					v[j] = e.value;
				}
			}
		}
		if (j < v.length) {
			Role[] _v = new Role[j];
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
				// Same walk as elements, but copying names. The j bound and the trim below keep
				// the result inside the length read on entry.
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

	/**
	 * Synchronized on the instance, because bucket locks alone would let two buckets update size
	 * at the same time and lose a change.
	 */
	private synchronized void adjustSize(int delta) {
		size += delta;
	}

	private class Element {
		public Element next;
		public String key;
		public Role value;
		public int hash;

		public Element(Element e, String k, Role v, int h) {
			next = e;
			key = k;
			value = v;
			hash = h;
		}
	}
}
