package jeus.jms.common.util;

import EDU.oswego.cs.dl.util.concurrent.ReadWriteLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

/**
 * It is an extended class of IndexList. <br>
 * It has the exclusive control of read and write with calling read/write
 * synchronization function. <br>
 * This provides a more efficient mechanism to control the access than the
 * synchronized keyword does in the situation where you have a large number of
 * readers and only one write.
 */
public class IndexListWithLock extends IndexList {
	/**
	 * Writes take wr_ and reads take rd_ from the same lock, so readers can run together but never
	 * alongside a writer.
	 */
	private ReadWriteLock lock;

	private Sync rd_;

	private Sync wr_;

	/**
	 * default constructor. It will create IndexList with the capacity of 10.
	 */
	public IndexListWithLock() {
		this.lock = new WriterPreferenceReadWriteLock();
		rd_ = lock.readLock();
		wr_ = lock.writeLock();
	}

	/**
	 * constructor using readWriteLock instance
	 * 
	 * @param lock
	 *            instance implemented readWriteLock
	 */
	public IndexListWithLock(ReadWriteLock lock) {
		this.lock = lock;
		rd_ = this.lock.readLock();
		wr_ = this.lock.writeLock();
	}

	/**
	 * constructor that receives the capacity of IndexList
	 * 
	 * @param initial
	 *            the capacity of IndexList
	 */
	public IndexListWithLock(int initial) {
		super(initial);
		this.lock = new WriterPreferenceReadWriteLock();
		rd_ = lock.readLock();
		wr_ = lock.writeLock();
	}

	/**
	 * control the start of read synchronization
	 * 
	 * @return true if the thread was interrupted while acquiring the read lock
	 */
	protected boolean beforeRead() {
		// If interrupted while waiting, no read lock is held, and afterRead must then skip the
		// release.
		try {
			rd_.acquire();
			return false;
		} catch (InterruptedException ex) {
			return true;
		}
	}

	/**
	 * control the end of read synchronization
	 * 
	 * @param wasInterrupted
	 *            if it is true, the interrupt status of this thread is restored
	 *            instead of releasing the read lock.
	 */
	protected void afterRead(boolean wasInterrupted) {
		if (wasInterrupted) {
			Thread.currentThread().interrupt();
		} else {
			rd_.release();
		}
	}

	/**
	 * overriding function of IndexList's add method under the write lock.
	 * you should see IndexList's doc for more details.
	 */
	public int add(Object obj) {
		try {
			wr_.acquire();

			try {
				// The inherited add is also synchronized, so a writer holds both the write lock
				// and the object monitor.
				return super.add(obj);
			} finally {
				wr_.release();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			// An interrupt while waiting for the write lock leaves the list unchanged. The
			// interrupt flag is restored and the caller gets an unchecked exception.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * super class method.
	 * 
	 * @see IndexList#add(Object, int)
	 */
	public void add(Object obj, int index) throws Exception {
		try {
			wr_.acquire();

			try {
				super.add(obj, index);
			} finally {
				wr_.release();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * get the object from index
	 * 
	 * @see IndexList#get(int)
	 */
	public Object get(int index) {
		// An interrupted lock wait does not stop the read: the read runs without the lock, and the
		// interrupt flag is set again afterwards.
		boolean wasInterrupted = beforeRead();
		try {
			// The lock covers only the lookup; the returned object can be removed right after.
			return super.get(index);
		} finally {
			afterRead(wasInterrupted);
		}
	}

	/**
	 * remove the object from index
	 * 
	 * @see IndexList#remove(int)
	 */
	public Object remove(int index) {
		try {
			wr_.acquire();

			try {
				return super.remove(index);
			} finally {
				wr_.release();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * replace object at given index
	 * 
	 * @see IndexList#replace(Object, int)
	 */
	public void replace(Object obj, int index) throws Exception {
		try {
			wr_.acquire();

			try {
				super.replace(obj, index);
			} finally {
				wr_.release();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * get the size of IndexList
	 * 
	 * @see IndexList#size()
	 */
	public int size() {
		boolean wasInterrupted = beforeRead();
		try {
			return super.size();
		} finally {
			afterRead(wasInterrupted);
		}
	}

	/**
	 * return an array containing all of the elements in this list in proper
	 * sequence.
	 * 
	 * @see IndexList#toArray()
	 */
	public Object[] toArray() {
		// Holding the read lock keeps writers out, so the array reflects one consistent state.
		boolean wasInterrupted = beforeRead();
		try {
			return super.toArray();
		} finally {
			afterRead(wasInterrupted);
		}
	}
}
