/*
 * Maps arbitrary keys to RoleMap values in a fixed-size chained hash table with one lock per
 * bucket. Keyed operations lock just the key's bucket, found from the key's hash with the sign bit
 * masked, modulo capacity. The entry count is plain, not volatile, and is both changed and read
 * under sizeLock, including by size() and elements. clear takes one decrement per element it
 * drops. elements copies values bucket by bucket, holding each bucket lock only while reading.
 */
package jeus.security.util;

import jeus.security.acl.RoleMap;

public class RoleMapHashtable {

	/**
	 * Number of buckets, fixed for the table's life; zero makes every index computation divide by
	 * zero.
	 */
	private int capacity;
	private Element[] lists;
	private Object[] syncs;
	/**
	 * Not volatile, so every read and write goes through sizeLock to stay visible across threads.
	 */
	private int size = 0;
	private final Object sizeLock = new Object();

	public RoleMapHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}
	
	public final RoleMap put(Object obj, RoleMap value) {
		int hash = obj.hashCode();
		// Hash -5 masks to 2147483643, which is bucket 11 at capacity 16. A null key throws
		// NullPointerException at hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		RoleMap old = null;
		
		synchronized (syncs[index]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				// An existing equal key keeps its element; only the value is swapped, and the old
				// value is returned.
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					curr.value = value;
					return old;
				}
			}
			synchronized (sizeLock) {
				size++;
			}
			// A new key is pushed on the chain head, so chains run newest first and put returns
			// null.
			Element e =  new Element(lists[index], obj, value, hash);
			lists[index] = e;
		}
		
		return old;
	}
	
	public final RoleMap remove(Object obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		RoleMap old = null;
		synchronized (syncs[index]) {
			Element curr = lists[index];
			Element prev = null;
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					if( prev != null) {
						prev.next = curr.next;
					} else {
						// A match at the chain head has no predecessor, so the bucket slot moves
						// to the next element.
						lists[index] = curr.next;
					}
					synchronized (sizeLock) {
						size--;
					}
				}
				prev = curr;
			}
		}
		return old;
	}
	
	public final RoleMap get(Object obj) {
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
				// One locked decrement per element leaves the count exact for this bucket while
				// other buckets can still be filled.
				for (Element curr = lists[i]; curr != null; curr = curr.next) {
					synchronized (sizeLock) {
						size--;
					}
				}
				lists[i] = null;
			}
		}
	}
	
	/**
	 * Snapshot sized from size at the start. It is capped by the array length and trimmed below if
	 * fewer values are found.
	 */
	public final RoleMap[] elements() {
		// Reading through size() takes sizeLock, which gives a current count for the array length.
		RoleMap[] elements = new RoleMap[size()];
		int index = 0;
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = curr.value;
				}
			}
		}
		if(index < elements.length) {
			RoleMap[] newElements = new RoleMap[index];
			System.arraycopy(elements,0,newElements,0,index);
			return newElements;
		}
		return elements;
		
	}
	
	public final int size() {
		// Locking here makes the latest count visible to the caller, since the field is not
		// volatile.
		synchronized (sizeLock) {
			return size;
		}
	}
	
	//inner classes

	private class Element {

		public Element next;
		public Object key;
		public RoleMap value;
		public int hash;

		public Element(Element next, Object key, RoleMap value, int hash) {
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}
}
