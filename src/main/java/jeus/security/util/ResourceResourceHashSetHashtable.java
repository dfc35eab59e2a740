/*
 * Maps Resource keys to ResourceHashSet values in a fixed-size chained hash table that never
 * resizes. Each bucket has its own lock object, so calls on different buckets can run at once,
 * while a separate lock guards the shared entry count that put, remove and clear change. Every
 * method that takes a key hashes it, masks off the sign bit and takes the remainder by capacity to
 * pick a bucket. It then walks that bucket's chain, comparing the stored hash before calling
 * equals. elements and keys copy the table bucket by bucket and lock each bucket only while
 * reading it, so the result is not one atomic snapshot.
 */
package jeus.security.util;

import jeus.security.acl.Resource;

public class ResourceResourceHashSetHashtable {

	/**
	 * Number of buckets, fixed at construction; it must be positive, since zero makes every index
	 * computation divide by zero.
	 */
	private int capacity;
	private Element[] lists;
	/**
	 * One lock per bucket, at the same index as the chain it guards in lists.
	 */
	private Object[] syncs;
	/**
	 * Entry count, changed only under sizeLock because puts in different buckets hold different
	 * bucket locks; volatile so size() sees the latest value without locking.
	 */
	private volatile int size = 0;
	private final Object sizeLock = new Object();

	public ResourceResourceHashSetHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}
	
	public final ResourceHashSet put(Resource obj, ResourceHashSet value) {
		int hash = obj.hashCode();
		// Masking clears the sign bit so the remainder is never negative: hash -5 becomes
		// 2147483643, which with capacity 16 gives bucket 11. A null key throws
		// NullPointerException at hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		ResourceHashSet old = null;
		
		synchronized (syncs[index]) {
			Element curr = lists[index];
			// An equal key already present has its value replaced in place, the count is left
			// alone and the previous value is returned.
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					curr.value = value;
					return old;
				}
			}
			synchronized (sizeLock) {
				size++;
			}
			// A new key is pushed on the head of the chain, so each chain lists entries newest
			// first, and put returns null.
			Element e =  new Element(lists[index], obj, value, hash);
			lists[index] = e;
		}
		
		return old;
	}
	
	public final ResourceHashSet remove(Resource obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		ResourceHashSet old = null;
		synchronized (syncs[index]) {
			Element curr = lists[index];
			Element prev = null;
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					// A match at the head of the chain has no predecessor, so the bucket slot
					// itself is moved on to the next element.
					if( prev != null) {
						prev.next = curr.next;
					} else {
						lists[index] = curr.next;
					}
					synchronized (sizeLock) {
						size--;
					}
				}
				prev = curr;
			}
		}
		// Null when no key in the bucket matched.
		return old;
	}
	
	public final ResourceHashSet get(Resource obj) {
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
	
	public final boolean containsKey(Resource obj) {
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
				// The chain is counted before it is dropped so the total shrinks by exactly the
				// entries taken from this bucket, leaving entries that concurrent puts add to
				// other buckets counted.
				int n = 0;
				for (Element curr = lists[i]; curr != null; curr = curr.next) {
					n++;
				}
				lists[i] = null;
				synchronized (sizeLock) {
					size -= n;
				}
			}
		}
	}
	
	public final ResourceHashSet[] elements() {
		// The array is sized from size as read before the scan. The index < elements.length test stops it
		// overflowing if entries are added meanwhile, and the copy below trims it if fewer entries
		// are found.
		ResourceHashSet[] elements = new ResourceHashSet[size];
		int index = 0;
		// Values come out bucket by bucket in index order, newest first within each bucket.
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = curr.value;
				}
			}
		}
		if(index < elements.length) {
			ResourceHashSet[] newElements = new ResourceHashSet[index];
			System.arraycopy(elements,0,newElements,0,index);
			return newElements;
		}
		return elements;
	}
	
	public final Resource[] keys() {
		// Same sizing, capping and trimming as elements, but copies keys instead of values.
		Resource[] elements = new Resource[size];
		int index = 0;
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = curr.key;
				}
			}
		}
		if(index < elements.length) {
			Resource[] newElements = new Resource[index];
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
		public Resource key;
		public ResourceHashSet value;
		/**
		 * Cached key hash, so a lookup calls equals only when the hashes already match.
		 */
		public int hash;

		public Element(Element next, Resource key, ResourceHashSet value, int hash) {
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}
}
