/*
 * Caches entity contexts by primary key in a fixed array of chained buckets. Bucket access is
 * guarded by 100 striped lock objects, while the size counter is guarded by the cache itself. put
 * pushes a new head entry without looking for the key, so a duplicate key adds a second entry, and
 * remove takes the newest one first. rearrangeCache evicts whole buckets once size exceeds degree,
 * passivating each evicted bean through the shared EJB object set by setEJBObject.
 */
package jeus.ejb.container.persistence;

import javax.ejb.EntityBean;

import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.util.EJBLogger;

public class EntityCache {
	private int degree;
	private Element[] lists;
	/**
	 * Bucket i is locked through syncs[i % 100], so with degree 200 buckets 5 and 105 share one
	 * lock.
	 */
	private Object[] syncs;
	private int size = 0;
	private EJBEntityObjectImpl ejbObj;
	/**
	 * Bucket where the next eviction sweep starts; it persists across calls so that sweeps rotate
	 * through the table.
	 */
	private int idx = 0;
	private Element element = null;

	public EntityCache(int degree) {
		this.degree = degree;
		lists = new Element[degree];
		syncs = new Object[100];

		for (int i=0; i<degree; i++)
			lists[i] = null;

		for (int i=0; i<100; i++)
			syncs[i] = new Object();
	}
	
	public void setEJBObject(EJBEntityObjectImpl ejbObj) {
		this.ejbObj = ejbObj;
	}

	public void put(Object pkey, Object entity) {
		int hash = pkey.hashCode();
		// The mask drops the sign bit so the index falls in 0..degree-1; for example, hash -7
		// becomes 2147483641, which gives bucket 1 when degree is 10.
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized(syncs[index % 100]) {
			Element e = new Element(lists[index], pkey, entity, hash);
			lists[index] = e;
			synchronized(this) {
				size++;
			}
		}
	}

	public Object remove(Object pkey) {
		int hash = pkey.hashCode();
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized (syncs[index % 100]) {
			Element curr = lists[index];
			Element prev = null;
			while (curr != null)
				if (hash == curr.hash && pkey.equals(curr.key)) {
					if (prev != null)
						prev.next = curr.next;
					else
						lists[index] = curr.next;
					synchronized(this) {
						size--;
					}
					return curr.value;
				} else {
					prev = curr;
					curr = curr.next;
				}
		}
		return null;
	}

	public boolean exists(Object pkey) {
		int hash = pkey.hashCode();
		int index = (hash & 0x7FFFFFFF) % degree;
		synchronized (syncs[index % 100]) {
			Element curr = lists[index];
			while (curr != null)
				if (hash == curr.hash && pkey.equals(curr.key))
					return true;
				else
					curr = curr.next;
		}
		return false;
	}

	public void rearrangeCache() {
		int startIdx = idx;
		// With size 130 and degree 100, at least 30 entries go, but whole buckets are cleared, so
		// more can be evicted.
		int targetNum = size - degree;

		if (targetNum <= 0)
			return;

		int removed = 0;

		while (true) {
			synchronized (syncs[idx % 100]) {
				if (lists[idx] != null) {
					Element curr = lists[idx];
					while (true) {
						Element prev = curr;
						curr = curr.next;
						prev.next = null;	// set null in order to gc
						clearEJBBean(((EntityContextImpl)prev.value), prev.key);
						removed++;
						if (curr == null)
							break;
					}
					lists[idx] = null;
				}
			}
			idx = ( idx + 1 ) % degree;
			// A sweep ends once enough entries are removed or after one full lap of the buckets.
			if ((targetNum <= removed) || (startIdx == idx))
				break;
		} 
		synchronized(this) {
			size-=removed;
		}
	}

	/**
	 * Evicted values must be EntityContextImpl; a failure in passivation is logged at debug level
	 * and eviction continues.
	 */
	private void clearEJBBean(EntityContextImpl ejbCon, Object pKey)
	{
		try {
			ejbCon.setEJBObject(ejbObj);
			ejbObj.context = ejbCon;
			ejbObj.setPrimaryKey(pKey);
			((EntityBean)ejbCon.ejbBean).ejbPassivate();
		}
		catch (Throwable t) {
			EJBLogger.log(3567, t, EJBLogger.DEBUG);
		}
	}
	public void removeAll() {
		for (int i=0; i<degree; i++)
			lists[i] = null;
		for (int i=0; i<100; i++)
			syncs[i] = null;
		synchronized(this) {
			size = 0;
		}
	}

	public int size() {
		return size;
	}

	public static final class Element {
		public Element next;
		public Object key;
		public Object value;
		public int hash;

		public Element(Element next, Object key, Object value, int hash) {
			this.next = next;
			this.key = key;
			this.value = value;
			this.hash = hash;
		}
	}

}
