/*
 * Keeps a bounded stack of pooled objects that an InstantRecyclerControlable container supplies.
 * getObject pops the top object or waits until putObject pushes one. After clear, getObject
 * throws, and putObject hands each object back to the container instead of storing it. The array
 * holds at most max entries, and available counts those now stored.
 */
package jeus.transaction.comm;

import jeus.transaction.TMException;

public class InstantPool {
	private Object[] objects;

	private int available;

	private int size;

	private int max;

	private InstantRecyclerControlable container;

	private boolean cleared = false;

	private Object shrinkState;

	public InstantPool(int max, long resizingPeriod, InstantRecyclerControlable container) {
		objects = new Object[max];
		this.max = max;
		available = 0;
		this.container = container;
	}

	public void initPoolElement(int min) {
		try {
			for (int i = 0; i < min; i++) {
				objects[available] = container.createPoolElement();
				available++;
			}
		} finally {
			// In finally so size matches the elements actually created even if createPoolElement
			// throws partway.
			size = available;
		}
	}

	public void putObject(Object obj) {
		synchronized (this) {
			// A full or cleared pool rejects the object, lowers size by one and passes the object
			// to the container outside the lock.
			if (!cleared && available < max) {
				objects[available] = obj;
				available++;
				size++;

				// Each put adds one object, so it wakes one waiter; a waiter woken by an earlier
				// put may not have taken its object yet.
				notify();

				return;
			}
			size--;
		}

		container.handleIncomingObjectAtCleared(obj);
	}

	public Object getObject() throws TMException {
		Object result = null;

		synchronized (this) {
			for (;;) {
				checkCleared();

				if (available > 0) {
					available--;
					result = objects[available];
					objects[available] = null;

					break;
				}

				try {
					wait();
				} catch (InterruptedException ex) {
				}
			}
		}

		return result;
	}

	private void checkCleared() throws TMException {
		if (cleared) {
			throw new TMException(6143);
		}
	}

	public int size() {
		return size;
	}

	public int available() {
		return available;
	}

	public void tryShrink() {
	}

	/**
	 * The caller holds the lock and must ensure available is above zero.
	 */
	private void removeOneElement() throws Exception {
		available--;

		Object element = objects[available];
		container.beforeRemove(element);
		objects[available] = null;
	}

	public void clear() {
		synchronized(this) {
			try {
				shrinkState = container.beforeShrink();

				cleared = true;
				// getObject waits on this pool; every waiter must wake to see cleared and throw.
				notifyAll();

				while (available > 0) {
					removeOneElement();
				}
			} catch (Exception ex) {
				container.throwException(ex);
			} finally {
				// Runs even if a removal throws, passing on whatever beforeShrink returned.
				container.afterShrink(shrinkState);
			}
		}
	}
}
