/*
 * Maps arbitrary keys to Role values in a fixed-size chained hash table that never resizes. Each
 * bucket has its own lock, so calls on different buckets can run at once, and the table's own
 * monitor guards the entry count. A key's bucket is its hash with the sign bit masked, modulo
 * capacity. Each chain is searched by comparing cached hashes first and calling equals only on a
 * match. elements copies values bucket by bucket under each bucket's lock in turn.
 */
package jeus.security.util;

import jeus.security.acl.Role;

public class RoleHashtable {

	/**
	 * Fixed at construction and must be positive: zero makes every index computation divide by
	 * zero.
	 */
	private int capacity;
	private Element[] lists;
	private Object[] syncs;
	/**
	 * Changed under the table's own monitor because puts and removes in different buckets hold
	 * different bucket locks; volatile so size() can read it without locking.
	 */
	private volatile int size = 0;

	public RoleHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}
	
	public final Role put(Object obj, Role value) {
		int hash = obj.hashCode();
		// Masking keeps the index non-negative: hash -5 becomes 2147483643, which is bucket 11 at
		// capacity 16. A null key throws NullPointerException at hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		Role old = null;
		
		synchronized (syncs[index]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				// Replacing the value of an existing key returns the previous Role and leaves the
				// count alone.
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					curr.value = value;
					return old;
				}
			}
			synchronized (this) {
				size++;
			}
			// New entries are pushed on the chain head, so each bucket lists newest first, and put
			// returns null.
			Element e =  new Element(lists[index], obj, value, hash);
			lists[index] = e;
		}
		
		return old;
	}
	
	public final Role remove(Object obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		Role old = null;
		synchronized (syncs[index]) {
			Element curr = lists[index];
			Element prev = null;
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					if( prev != null) {
						prev.next = curr.next;
					} else {
						// With no predecessor the match was the chain head, so the bucket slot is
						// advanced instead.
						lists[index] = curr.next;
					}
					synchronized (this) {
						size--;
					}
				}
				prev = curr;
			}
		}
		return old;
	}
	
	public final Role get(Object obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					return curr.value;
				}
			}
			return null;
		}
	}
	
	public final boolean containsKey(Object obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index]) { 
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					return true;
				}
			}
			return false;
		}
	}

	public final void clear() {
		for(int i=0 ;i < capacity; i++) {
			synchronized (syncs[i]) {
				// Counting the chain before dropping it lets the total fall by exactly this
				// bucket's entries, while additions to other buckets during the sweep stay
				// counted.
				int count = 0;
				for (Element curr = lists[i]; curr != null; curr = curr.next) {
					count++;
				}
				lists[i] = null;
				synchronized (this) {
					size -= count;
				}
			}
		}
	}
	
	/**
	 * Snapshot sized from size at the start. It is capped by the array length and trimmed below if
	 * fewer Roles are found.
	 */
	public final Role[] elements() {
		Role[] elements = new Role[size];
		int index = 0;
		// Roles are copied in bucket index order, newest first within each bucket.
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = curr.value;
				}
			}
		}
		if(index < elements.length) {
			Role[] newElements = new Role[index];
			System.arraycopy(elements,0,newElements,0,index);
			return newElements;
		}
		return elements;
		
	}
	
	public final int size() {
		return size;
	}
	
	//inner classes

	private class Element {

		public Element next;
		public Object key;
		public Role value;
		/**
		 * Cached key hash, so equals runs only when hashes match.
		 */
		public int hash;

		public Element(Element next, Object key, Role value, int hash) {
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}
}
