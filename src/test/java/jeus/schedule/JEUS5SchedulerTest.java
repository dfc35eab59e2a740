/*
 * Drives a JEUS5Scheduler built with the arguments 1, 2 and 1000 through three scenarios, and
 * closes it in a finally block each time so its pool does not outlive the test. Every schedule is
 * a Schedule subclass whose onTime bumps an AtomicInteger and counts down a CountDownLatch. The
 * latch lets the test wait for firings to happen. The counter, read again after an extra sleep,
 * shows whether any further firing happened. The named subclass reports through static fields
 * because the test holds no reference to the instance the scheduler makes from the class name.
 */
package jeus.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * A registered schedule fires on the scheduler's pool: at its interval up to its count, once for
 * a one-shot job, and no more after it is cancelled; a schedule given by class name takes its
 * properties, and a bad one is refused.
 */
public class JEUS5SchedulerTest {
	/**
	 * Shared with CountingSchedule. The latch size of 2 matches the count of 2 put in the
	 * properties. Being static it is never reset, so it can only be awaited once per JVM run.
	 */
	static final AtomicInteger namedRuns = new AtomicInteger();
	static final CountDownLatch namedFired = new CountDownLatch(2);

	public static class CountingSchedule extends Schedule {
		public void onTime() {
			namedRuns.incrementAndGet();
			namedFired.countDown();
		}
	}

	@Test
	public void scheduleFiresAtItsIntervalUpToItsCount() throws Exception {
		JEUS5Scheduler scheduler = new JEUS5Scheduler(1, 2, 1000L);
		try {
			final AtomicInteger runs = new AtomicInteger();
			final CountDownLatch fired = new CountDownLatch(3);
			Schedule s = new Schedule() {
				public void onTime() {
					runs.incrementAndGet();
					fired.countDown();
				}
			};
			s.setInterval(20);
			s.setMaxCount(3);
			ScheduleController controller = scheduler.registerSchedule(s);
			assertTrue(fired.await(5, TimeUnit.SECONDS));
			// The extra 150 ms, about seven more 20 ms intervals, gives a fourth run time to show
			// up before the counter is read against the count of 3.
			Thread.sleep(150);
			assertEquals(3, runs.get());
			assertTrue(controller.isCancelled());

			final CountDownLatch once = new CountDownLatch(1);
			scheduler.registerSchedule(new Schedule() {
				public void onTime() {
					once.countDown();
				}
			}, true);
			assertTrue(once.await(5, TimeUnit.SECONDS));
		} finally {
			scheduler.close();
		}
	}

	@Test
	public void cancelledScheduleStopsFiring() throws Exception {
		JEUS5Scheduler scheduler = new JEUS5Scheduler(1, 2, 1000L);
		try {
			final AtomicInteger runs = new AtomicInteger();
			final CountDownLatch fired = new CountDownLatch(2);
			Schedule s = new Schedule() {
				public void onTime() {
					runs.incrementAndGet();
					fired.countDown();
				}
			};
			s.setInterval(20);
			ScheduleController controller = scheduler.registerSchedule(s);
			assertTrue(fired.await(5, TimeUnit.SECONDS));
			controller.cancel();
			// The 60 ms pause lets a firing already under way when cancel was called finish before
			// the baseline is read. The next 150 ms must then add no run.
			Thread.sleep(60);
			int afterCancel = runs.get();
			Thread.sleep(150);
			assertEquals(afterCancel, runs.get());
		} finally {
			scheduler.close();
		}
	}

	@Test
	public void scheduleByClassNameTakesItsProperties() throws Exception {
		JEUS5Scheduler scheduler = new JEUS5Scheduler(1, 2, 1000L);
		try {
			Hashtable props = new Hashtable();
			props.put("interval", "20");
			// The interval comes as a String and the count as an Integer, and both must be
			// accepted for the latch of 2 to open. A non-numeric interval such as soon below is
			// refused with JeusSchedulerException.
			props.put("count", Integer.valueOf(2));
			scheduler.registerSchedule(CountingSchedule.class.getName(), props, false);
			assertTrue(namedFired.await(5, TimeUnit.SECONDS));

			try {
				scheduler.registerSchedule("no.such.Schedule", new Hashtable(), false);
				assertTrue("refused", false);
			} catch (JeusSchedulerException expected) {
			}
			props.put("interval", "soon");
			try {
				scheduler.registerSchedule(CountingSchedule.class.getName(), props, false);
				assertTrue("refused", false);
			} catch (JeusSchedulerException expected) {
			}
		} finally {
			scheduler.close();
		}
	}
}
