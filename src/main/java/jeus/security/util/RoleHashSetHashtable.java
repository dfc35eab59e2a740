/*
 * Maps arbitrary keys to RoleHashSet values in a fixed-size chained hash table with one lock per
 * bucket. put, remove, get and containsKey lock only the key's bucket, and a separate lock guards
 * the entry count that put, remove and clear change. Each method that takes a key picks its bucket
 * from the key's hash with the sign bit masked, modulo capacity. It then walks that chain,
 * comparing cached hashes before equals. elements and keys copy bucket by bucket, holding each
 * bucket lock only while reading it. keys assumes every key is a String.
 */
package jeus.security.util;

public class RoleHashSetHashtable {

	/**
	 * Number of buckets, fixed for the table's life; zero makes every index computation divide by
	 * zero.
	 */
	private int capacity;
	private Element[] lists;
	private Object[] syncs;
	/**
	 * Changed only under sizeLock, since updates in different buckets hold different bucket locks;
	 * volatile lets size() read it without locking.
	 */
	private volatile int size = 0;
	private final Object sizeLock = new Object();

	public RoleHashSetHashtable(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		syncs = new Object[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
			syncs[i] = new Object();
		}
	}
	
	public final RoleHashSet put(Object obj, RoleHashSet value) {
		int hash = obj.hashCode();
		// For example hash -5 masks to 2147483643, and capacity 16 then gives bucket 11. A null
		// key throws NullPointerException at hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		RoleHashSet old = null;
		
		synchronized (syncs[index]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				// An existing equal key has its value swapped in place and the old value returned,
				// with the count unchanged.
				if ((hash == curr.hash) && (obj.equals(curr.key))) {
					old = curr.value;
					curr.value = value;
					return old;
				}
			}
			synchronized (sizeLock) {
				size++;
			}
			// A new key goes at the head of its chain, so chains run newest first and put returns
			// null.
			Element e =  new Element(lists[index], obj, value, hash);
			lists[index] = e;
		}
		
		return old;
	}
	
	public final RoleHashSet remove(Object obj) {
		int hash = obj.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		RoleHashSet old = null;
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
						// to the following element.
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
	
	public final RoleHashSet get(Object obj) {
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
				// The bucket's entries are counted first so the total drops by exactly what this
				// bucket held, leaving concurrent additions to other buckets counted.
				int count = 0;
				for (Element curr = lists[i]; curr != null; curr = curr.next) {
					count++;
				}
				lists[i] = null;
				synchronized (sizeLock) {
					size -= count;
				}
			}
		}
	}
	
	/**
	 * Snapshot sized from size at the start. It is capped by the array length and trimmed below if
	 * fewer values are found.
	 */
	public final RoleHashSet[] elements() {
		RoleHashSet[] elements = new RoleHashSet[size];
		int index = 0;
		// Values come out in bucket index order, newest first within each bucket.
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = curr.value;
				}
			}
		}
		if(index < elements.length) {
			RoleHashSet[] newElements = new RoleHashSet[index];
			System.arraycopy(elements,0,newElements,0,index);
			return newElements;
		}
		return elements;
		
	}
	
	/**
	 * Sized, capped and trimmed like elements; each key is cast to String, so a key of any other
	 * type stored through put makes this throw ClassCastException.
	 */
	public final String[] keys() {
		String[] elements = new String[size];
		int index = 0;
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i]) {
				Element curr = lists[i];
				for ( ; curr != null && index < elements.length; index++, curr = curr.next) {
					elements[index] = (String)curr.key;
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
		/**
		 * Typed as Object because put accepts any key; only keys() needs them to be Strings.
		 */
		public Object key;
		public RoleHashSet value;
		public int hash;

		public Element(Element next, Object key, RoleHashSet value, int hash) {
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}
}
