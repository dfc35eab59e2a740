/*
 * Holds a set of User objects in a fixed number of chained buckets. The buckets are guarded by a
 * pool of 100 lock objects shared across them. Bucket i uses lock i % 100, so with capacity 250,
 * buckets 7, 107 and 207 all share lock 7. The element count is updated under the monitor of the
 * lock array itself. clear and elements take the bucket locks one at a time.
 */
package jeus.security.util;

import jeus.security.acl.User;

public class UserHashSet {
	private int capacity;
	private Element [] lists;
	private Object [] syncs;
	private int size = 0;

	public UserHashSet(int c) {
		capacity = c;
		lists = new Element[capacity];
		for (int i = 0; i < capacity; i++) {
			lists[i] = null;
		}

		// The lock pool holds 100 entries whatever the capacity, so one lock may guard several
		// buckets, or some locks may go unused.
		syncs = new Object[100];
		for (int i = 0; i < 100; i++) {
			syncs[i] = new Object();
		}
	}

	public final boolean add(User user) {
		int hash_code = user.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;

		// The lock is chosen from the bucket index, so add, remove and contains on the same user
		// always meet on the same lock.
		synchronized (syncs[w_hash_code % 100]) {
			for (Element e = lists[w_hash_code]; e != null; e = e.next) {
				if ((hash_code == e.hash) && user.equals(e.key)) {
					// key found
					return false;
				}
			}

			// Prepends the user, then raises the count. The caller gets true only when the user
			// was not already present.
			Element n = new Element(lists[w_hash_code], user, hash_code);
			lists[w_hash_code] = n;
			synchronized (syncs) {
				size++;
			}
		}

		return true;
	}

	public final boolean remove(User user) {
		int hash_code = user.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;

		synchronized (syncs[w_hash_code % 100]) {
			Element e = lists[w_hash_code];
			Element l = null;

			while (e != null) {
				if ((hash_code == e.hash) && user.equals(e.key)) {
					if (l != null) {
						l.next = e.next;
					} else {
						lists[w_hash_code] = e.next;
					}
					// The syncs array doubles as the count's lock, apart from any single bucket
					// lock.
					synchronized (syncs) {
						size--;
					}
					return true;
				}
				l = e;
				e = e.next;
			}

			return false;
		}
	}

	public final boolean contains(User user) {
		int hash_code = user.hashCode();
		int w_hash_code = (hash_code & 0x7fffffff) % capacity;

		synchronized (syncs[w_hash_code % 100]) {
			for (Element e = lists[w_hash_code]; e != null; e = e.next) {
				if ((hash_code == e.hash) && user.equals(e.key)) {
					return true;
				}
			}

			return false;
		}
	}

	public final void clear() {
		for (int i = 0; i < capacity; i++) {
			synchronized (syncs[i % 100]) {
				lists[i] = null;
			}
		}
		// The count is reset once, after every bucket has been emptied.
		size = 0;
	}

	public final User[] elements() {
		int i = 0, j = 0;
		User[] v = new User[this.size()];
		for (; i < capacity; i++) {
			synchronized (syncs[i % 100]) {
				// j < v.length bounds writes to the array sized on entry; a short walk is trimmed
				// below.
				for (Element e = lists[i]; (e != null) && (j < v.length); j++, e = e.next) {
					v[j] = e.key;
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

	public final int size() {
		return size;
	}

	private class Element {
		public Element next;
		public User key;
		public int hash;

		public Element(Element e, User k, int h) {
			next = e;
			key = k;
			hash = h;
		}
	}
}
