/*
 * Schedules two works on a pool from ManagedThreadPoolFactory, with one WorkListener that records
 * event types. The first work increments a counter; the second throws WrappedWorkException.
 * getResult is where each outcome is read back. A latch counting the two completion events ensures
 * both have been delivered before the event list is checked. The pool is destroyed in finally.
 */
package jeus.server.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A work runs on the pool and tells its listener each step; a failure carried out of the work in
 * a WrappedWorkException comes back from getResult as a WorkException with the original cause.
 */
public class ManagedThreadPoolTest {

	@Test
	public void workRunsAndFailureComesBackUnwrapped() throws Exception {
		ManagedThreadPool pool = ManagedThreadPoolFactory.createManagedThreadPool("test", 0, 2, 1000L, 10, true);
		try {
			// The list is synchronized because pool threads add events while the test thread reads
			// them.
			final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
			// Counts the two completion events, so the event list is checked only after both have
			// been delivered.
			final CountDownLatch completed = new CountDownLatch(2);
			WorkListener listener = new WorkListener() {
				public void workAccepted(WorkEvent e) { events.add(e.getType()); }
				public void workRejected(WorkEvent e) { events.add(e.getType()); }
				public void workStarted(WorkEvent e) { events.add(e.getType()); }
				public void workCompleted(WorkEvent e) { events.add(e.getType()); completed.countDown(); }
			};
			final int[] ran = new int[1];
			WorkItem ok = pool.schedule(new TestWork() {
				public void run() { ran[0]++; }
			}, listener);
			// A work that finishes normally yields null, and ran at 1 shows its run executed
			// exactly once.
			assertEquals(null, ok.getResult());
			assertEquals(1, ran[0]);

			final IOException cause = new IOException("disk full");
			WorkItem failed = pool.schedule(new TestWork() {
				public void run() { throw new WrappedWorkException(cause); }
			}, listener);
			try {
				failed.getResult();
				fail("the failure of the work must come back");
			} catch (WorkException e) {
				// assertSame, not equals: the very IOException instance must come through the
				// wrapping.
				assertSame(cause, e.getCause());
			}
			assertTrue(completed.await(5, TimeUnit.SECONDS));
			assertTrue(events.contains(WorkEvent.WORK_ACCEPTED));
			assertTrue(events.contains(WorkEvent.WORK_STARTED));
			assertEquals(2, Collections.frequency(events, WorkEvent.WORK_COMPLETED));
		} finally {
			ManagedThreadPoolFactory.destroyJeusThreadPool(pool, 1000L);
		}
	}

	/**
	 * Supplies the name and an empty release, so each test work only has to define run.
	 */
	private abstract static class TestWork implements Work {
		public String getName() { return "test"; }
		public void release() { }
	}
}
