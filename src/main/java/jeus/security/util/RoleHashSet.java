/*
 * Holds a set of Role objects in a fixed-size chained hash table that can be serialized. The
 * bucket chains and the count are written with the set, while the lock array is transient and
 * rebuilt after reading. The set always has 100 locks, picked by bucket index modulo 100, and the
 * count is guarded by the set's own monitor. add refuses a duplicate by walking the bucket's
 * chain, comparing stored hashes before calling equals.
 */
package jeus.security.util;

import jeus.security.acl.Role;

public class RoleHashSet implements java.io.Serializable {

	private int capacity;
	private Element[] lists;
	/**
	 * Always 100 locks whatever the capacity, so with capacity 300 the buckets 5, 105 and 205
	 * share one lock.
	 */
	private transient Object[] syncs;
	private int size = 0;

	public RoleHashSet(int capacity) {
		this.capacity = capacity;
		lists = new Element[capacity];
		for(int i=0 ;i < capacity; i++) {
			lists[i] = null;
		}
		initSyncs();
	}

	private void initSyncs() {
		syncs = new Object[100];
		for(int i=0 ;i < 100; i++) {
			syncs[i] = new Object();
		}
	}

	/** The locks are not sent with the set (the remote security provider sends it): each copy makes its own. */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		// defaultReadObject leaves the transient syncs null, so they must be rebuilt before any
		// other method runs on the copy.
		initSyncs();
	}
	
	public final boolean add(Role role) {
		int hash = role.hashCode();
		// The sign bit is masked so the index is never negative; a null role throws
		// NullPointerException at hashCode above.
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index%100]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				// An equal role already present leaves the set unchanged and returns false.
				if ((hash == curr.hash) && role.equals(curr.key))
					return false;
			}
			Element e =  new Element(lists[index], role, hash);
			lists[index] = e;
			// The count needs its own lock because adds to buckets with different lock objects can
			// run at the same time.
			synchronized (this) {
				size++;
			}
		}
		return true;
	}

	public final boolean remove(Role role) {
		int hash = role.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index%100]) {
			Element curr = lists[index];
			Element prev = null;
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && role.equals(curr.key)) {
					if(prev!=null){
						prev.next = curr.next;
					} else {
						// Removing the head of a chain has no predecessor to relink, so the bucket
						// slot moves on instead.
						lists[index] = curr.next;
					}
					synchronized (this) {
						size--;
					}
					return true;
				}
				prev = curr;
			}
			return false;
		}
	}
	
	public final boolean contains(Role role) {
		int hash = role.hashCode();
		int index = (hash & 0x7FFFFFFF)%capacity;
		synchronized (syncs[index%100]) {
			Element curr = lists[index];
			for ( ; curr != null; curr = curr.next) {
				if ((hash == curr.hash) && role.equals(curr.key)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public final void clear() {
		for(int i=0 ;i < capacity; i++) {
			synchronized (syncs[i%100]) {
				// Each chain is dropped under its own bucket lock, and the count is reset only
				// after every bucket is emptied.
				lists[i] = null;
			}
		}
		synchronized (this) {
			size = 0;
		}
	}
	
	/**
	 * Snapshot sized from size at the start. The test against that starting size caps the copy, and the array is
	 * trimmed if fewer roles are found.
	 */
	public final Role[] elements() {
		int count = size;
		Role[] elements = new Role[count];
		int index = 0;
		for(int i = 0; i < capacity; i++) {
			synchronized (syncs[i%100]) {
				Element curr = lists[i];
				for ( ; curr != null && index < count; index++, curr = curr.next) {
					elements[index] = curr.key;
				}
			}
		}
		if(index < count) {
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

	private class Element implements java.io.Serializable {
		/**
		 * Serializable because the chains are written out along with the set.
		 */
		public Element next;
		public Role key;
		public int hash;
		public Element(Element next, Role key, int hash) {
			this.next = next;
			this.key = key;
			this.hash = hash;
		}
	}
}
