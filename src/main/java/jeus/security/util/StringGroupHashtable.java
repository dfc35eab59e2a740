/*
 * Maps String names to Group values in a fixed-size chained hash table that never resizes. Each
 * bucket has its own lock, so calls on different buckets can run at once, and the table's own
 * monitor guards the entry count. A key's bucket is its String hash with the sign bit masked,
 * modulo capacity. Each chain is searched by comparing cached hashes before equals. elements and
 * keys read the count once, then copy bucket by bucket under each bucket's lock in turn, so the
 * result is not one atomic snapshot.
 */
package jeus.security.util;

import jeus.security.acl.Group;

public class StringGroupHashtable {

	/**
	 * Fixed at construction and must be positive: zero makes every index computation divide by
	 * zero.
	 */
	private int capacity;
	private Element[] lists;
	private Object[] syncs;
	/**
	 * Changed under the table's monitor because updates in different buckets hold different bucket
	 * locks.
	 */
	private int size = 0;

	public StringGroupHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}
	
	public final Group put(String obj, Group value) {
		int hash = obj.hashCode();
		// For example a hash of -5 masks to 2147483643, bucket 11 at capacity 16. A null name
		// throws NullPointerException at hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		Group old = null;
		
		synchronized (syncs[index]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				// A name already present keeps its element and count; the new Group replaces the
				// old one, which is returned.
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					curr.value = value;
					return old;
				}
			}
			synchronized (this) {
				size++;
			}
			// New names go at the head of the chain, so chains run newest first and put returns
			// null.
			Element e =  new Element(lists[index], obj, value, hash);
			lists[index] = e;
		}
		
		return old;
	}
	
	public final Group remove(String obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		Group old = null;
		synchronized (syncs[index]) {
			Element curr = lists[index];
			Element prev = null;
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					if( prev != null) {
						prev.next = curr.next;
					} else {
						// A matching head element has no predecessor, so the bucket slot is moved
						// on instead.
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
	
	public final Group get(String obj) {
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
	
	public final boolean containsKey(String obj) {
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
				// Counting before dropping the chain lowers the total by exactly this bucket's
				// entries, while names added to other buckets during the sweep stay counted.
				int removed = 0;
				for (Element curr = lists[i]; curr != null; curr = curr.next) {
					removed++;
				}
				lists[i] = null;
				synchronized (this) {
					size -= removed;
				}
			}
		}
	}
	
	/**
	 * Snapshot sized from size at the start. It is capped at that starting size and trimmed below if
	 * fewer Groups are found.
	 */
	public final Group[] elements() {
		int count = size;
		Group[] elements = new Group[count];
		int index = 0;
		// Groups are copied in bucket index order, newest first within each bucket.
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < count; index++, curr = curr.next) {
					elements[index] = curr.value;
				}
			}
		}
		if(index < count) {
			Group[] newElements = new Group[index];
			System.arraycopy(elements,0,newElements,0,index);
			return newElements;
		}
		return elements;
		
	}
	
	public final String[] keys() {
		// The count is read once so the array length and the copy cap agree; the result is trimmed
		// if fewer names are found.
		int count = size;
		String[] keys = new String[count];
		int index = 0;
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < count; index++, curr = curr.next) {
					keys[index] = curr.key;
				}
			}
		}
		if(index < count) {
			String[] newElements = new String[index];
			System.arraycopy(keys,0,newElements,0,index);
			return newElements;
		}
		return keys;
	}
	
	public final int size() {
		return size;
	}
	
	//inner classes

	private class Element {

		public Element next;
		public String key;
		public Group value;
		/**
		 * Cached String hash, letting lookups skip equals when hashes differ.
		 */
		public int hash;

		public Element(Element next, String key, Group value, int hash) {
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}
}
