/*
 * Drives the shared ScheduledExecutor and TimerService instances with ScheduleTask callbacks,
 * counting runs with latches. The periodic test throws on its first run to show that a failure
 * does not end the schedule, then cancels the task and checks that the run count stops growing.
 */
package jeus.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The system scheduler: a periodic task fires again and again, survives a failing run, and stops
 * for good when cancelled; the shared timer runs a ScheduleTask too.
 */
public class ScheduledExecutorTest {

	@Test
	public void periodicTaskFiresUntilCancelled() throws Exception {
		final CountDownLatch fired = new CountDownLatch(3);
		final AtomicInteger runs = new AtomicInteger();
		ScheduleTask task = new ScheduleTask() {
			public void run() {
				runs.incrementAndGet();
				fired.countDown();
				if (runs.get() == 1)
					throw new IllegalStateException("a failing run keeps the task scheduled");
			}
		};
		ScheduledExecutor.getInstance().scheduleWithFixedDelay(task, 10, 10);
		assertTrue(fired.await(5, TimeUnit.SECONDS));
		task.cancel();
		// The first sleep lets a run already under way at cancel finish; after that, at most one
		// more run is tolerated over the next 100 ms.
		Thread.sleep(50);
		int afterCancel = runs.get();
		Thread.sleep(100);
		assertTrue(runs.get() <= afterCancel + 1);
		assertTrue(task.isCancelled());
	}

	@Test
	public void timerServiceRunsAScheduleTaskOnce() throws Exception {
		final CountDownLatch fired = new CountDownLatch(1);
		ScheduleTask task = new ScheduleTask() {
			public void run() {
				fired.countDown();
			}
		};
		TimerService.getTimer().schedule(task, 10);
		assertTrue(fired.await(5, TimeUnit.SECONDS));
		assertFalse(task.cancel());
	}
}
