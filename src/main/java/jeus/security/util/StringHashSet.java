/*
 * Holds a set of Strings in a fixed-size chained hash table that never resizes. The set always has
 * 100 bucket locks, picked by bucket index modulo 100, so buckets at the same remainder share a
 * lock. add, remove and contains lock only that one lock, and add and remove change the count
 * under the lock array's own monitor. add refuses a duplicate by walking the chain, comparing
 * cached hashes before equals.
 */
package jeus.security.util;

public class StringHashSet {

	/**
	 * Number of buckets, fixed at construction and must be positive, since zero makes every index
	 * computation divide by zero.
	 */
	private int capacity;
	private Element[] lists;
	/**
	 * Always 100 locks whatever the capacity, so with capacity 250 the buckets 7, 107 and 207
	 * share one lock.
	 */
	private Object[] syncs;
	private int size = 0;

	public StringHashSet(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
		}
		syncs = new Object[100];
		for(int i=0 ;i < 100; i++) {
			syncs[i] = new Object();
		}
	}
	
	public final boolean add(String str) {
		int hash = str.hashCode();
		// Masking keeps the index non-negative; a null string throws NullPointerException at
		// hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index%100]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				// An equal string already present leaves the set unchanged and returns false.
				if ((hash == curr.hash) && str.equals(curr.key))
					return false;
			}
			// New strings are pushed on the chain head, so each bucket lists newest first.
			Element e =  new Element(lists[index], str, hash);
			lists[index] = e;
			// The lock array object itself serves as the count's lock, since adds in buckets with
			// different locks can run at once.
			synchronized (syncs) {
				size++;
			}
		}
		return true;
	}

	public final boolean remove(String str) {
		int hash = str.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index%100]) {
			Element curr = lists[index];
			Element prev = null;
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && str.equals(curr.key)) {
					if(prev!=null){
						prev.next = curr.next;
					} else {
						// Removing the head of a chain has no predecessor to relink, so the bucket
						// slot moves on instead.
						lists[index] = curr.next;
					}
					synchronized (syncs) {
						size--;
					}
					return true;
				}
				prev = curr;
			}
			return false;
		}
	}
	
	public final boolean contains(String str) {
		int hash = str.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index%100]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && str.equals(curr.key)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public final void clear() {
		for(int i=0 ;i < capacity; i++) {
			// Each chain is dropped under its bucket's shared lock, and the count is reset after
			// the sweep.
			synchronized (syncs[i%100]) {
				lists[i] = null;
			}
		}
		size = 0;
	}
	
	/**
	 * Snapshot sized from size at the start. It is capped by the array length and trimmed below if
	 * fewer strings are found.
	 */
	public final String[] elements() {
		String[] elements = new String[size];
		int index = 0;
		// Strings are copied in bucket index order, newest first within each bucket.
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i%100]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = curr.key;
				}
			}
		}
		if(index < elements.length) {
			String[] newElements = new String[index];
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
		public String key;
		public int hash;
		public Element(Element next, String key, int hash) {
			this.next = next;
			this.key = key;
			this.hash = hash;
		}
	}
}
