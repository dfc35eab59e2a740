/*
 * Tests that an InstantPool wakes threads blocked in getObject: clear must end a wait with a
 * TMException, and objects put back must each serve a waiter. The pool helper builds a pool whose
 * recycler callbacks do nothing except create plain objects and hand back the exception given to
 * throwException. The waiter helper starts a daemon thread and returns only once that thread is
 * parked in WAITING, so each test acts on a thread that is really blocked.
 */
package jeus.transaction.comm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jeus.transaction.TMException;

import org.junit.Test;

/**
 * A pool cleared while a thread waits for an element.
 */
public class InstantPoolTest {
	private static InstantPool pool(int max) {
		return new InstantPool(max, 0, new InstantRecyclerControlable() {
			public Object createPoolElement() { return new Object(); }
			public void handleIncomingObjectAtCleared(Object obj) { }
			public Object beforeShrink() { return null; }
			public void afterShrink(Object state) { }
			public void beforeRemove(Object element) { }
			public Exception throwException(Exception ex) { return ex; }
		});
	}

	/** A thread blocked in getObject; what it throws lands in thrown[0]. */
	private static Thread waiter(final InstantPool pool, final Throwable[] thrown) throws InterruptedException {
		Thread waiter = new Thread() {
			public void run() {
				try {
					pool.getObject();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
		// Polls every 10 ms until the thread parks; a thread that is still RUNNABLE or BLOCKED has
		// not reached the wait, so clearing or putting earlier would not test a woken waiter.
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		return waiter;
	}

	@Test
	public void clearWakesAWaitingGetObject() throws Exception {
		InstantPool pool = pool(1);
		Throwable[] thrown = new Throwable[1];
		Thread waiter = waiter(pool, thrown);

		pool.clear();
		waiter.join(5000);
		assertFalse("getObject still waits after clear", waiter.isAlive());
		assertTrue(String.valueOf(thrown[0]), thrown[0] instanceof TMException);
	}

	/** Two objects put back before the first woken waiter runs serve both waiters. */
	@Test
	public void twoPutsServeTwoWaiters() throws Exception {
		InstantPool pool = pool(2);
		Thread first = waiter(pool, new Throwable[1]);
		Thread second = waiter(pool, new Throwable[1]);

		// Holding the pool's monitor across both puts keeps a waiter that resumes through this
		// monitor from running between them, which is the case the method's doc names.
		synchronized (pool) {
			pool.putObject(new Object());
			pool.putObject(new Object());
		}
		first.join(5000);
		second.join(5000);
		assertFalse("a getObject still waits while an object is idle", first.isAlive() || second.isAlive());
	}
}
