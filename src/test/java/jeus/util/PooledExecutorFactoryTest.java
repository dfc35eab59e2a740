/*
 * Exercises the executors built by PooledExecutorFactory and JeusRefinedPooledExecutor, using
 * latches instead of sleeps where the outcome can be awaited. Tasks block on a latch or a long
 * sleep so that pool counters can be read while work is in flight; most tests then release or shut
 * down in a finally so workers do not outlive the test.
 */
package jeus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

/**
 * The pools the containers run on: a submitted task runs; a pool grows to its bound and queues
 * the rest; shutdownNow hands back the tasks that never started, as they were submitted.
 */
public class PooledExecutorFactoryTest {

	@Test
	public void poolRunsTasksAndGrowsToItsBound() throws Exception {
		// A pool bounded at three threads gets five tasks that all block on release, so three
		// start and two have to wait.
		CommonExecutor pool = PooledExecutorFactory.createPooledExecutor("test.grow", 3, 1, 60000L);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch started = new CountDownLatch(3);
		final CountDownLatch done = new CountDownLatch(5);
		try {
			for (int i = 0; i < 5; i++) {
				pool.execute(new Runnable() {
					public void run() {
						started.countDown();
						try {
							release.await();
						} catch (InterruptedException e) {
							return;
						}
						done.countDown();
					}
				});
			}
			assertTrue("three threads start", started.await(5, TimeUnit.SECONDS));
			// Five submitted and three running gives a pool size and working size of 3 and a
			// waiting count of 5 - 3 = 2.
			assertEquals(3, pool.getPoolSize());
			assertEquals(3, pool.getWorkingSize());
			assertEquals(2, pool.getWaitingCount());
			assertTrue(!pool.isEmpty());

			release.countDown();
			assertTrue("every task runs", done.await(5, TimeUnit.SECONDS));
			// The test expects the three threads to stay in the pool once idle, with no shrink
			// right after the work ends.
			assertEquals(3, pool.getPoolSize());
		} finally {
			// Counting down again frees tasks still blocked if an assertion failed before the
			// release above; countDown on a latch already at zero does nothing.
			release.countDown();
			pool.shutdownNow(null);
		}
	}

	@Test
	public void shutdownNowHandsBackTheTasksThatNeverStarted() throws Exception {
		// A one-thread pool: the first task occupies the only thread, so the second can only be
		// queued.
		CommonExecutor pool = PooledExecutorFactory.createPooledExecutor("test.shutdown", 1, 1, 60000L);
		final CountDownLatch started = new CountDownLatch(1);
		pool.execute(new Runnable() {
			public void run() {
				started.countDown();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// stopped by shutdownNow
				}
			}
		});
		// Waiting for the start makes sure the sleeping task holds the thread before the second is
		// submitted, so waiting is queued rather than run.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		Runnable waiting = new Runnable() {
			public void run() {
			}
		};
		pool.execute(waiting);
		final List<Runnable> handedBack = new ArrayList<Runnable>();
		pool.shutdownNow(new ShutdownHandler() {
			public void shutdown(Runnable runnable) {
				handedBack.add(runnable);
			}
		});
		// Only the never-started task is handed back, and it must be the very object submitted,
		// not a wrapper around it.
		assertEquals(1, handedBack.size());
		assertTrue(handedBack.get(0) == waiting);
	}

	@Test
	public void refinedPooledExecutorRunsQueuedTasksOnNamedThreads() throws Exception {
		JeusRefinedPooledExecutor pool = (JeusRefinedPooledExecutor) JeusRefinedPooledExecutor.createPooledExecutor("test.refined",
				new LinkedQueue());
		// Four tasks go through the LinkedQueue; each must run on a thread whose name starts with
		// the pool name, and the queue must be empty afterwards.
		pool.setMinimumPoolSize(2);
		final CountDownLatch done = new CountDownLatch(4);
		final List<String> names = new ArrayList<String>();
		try {
			for (int i = 0; i < 4; i++) {
				pool.execute(new Runnable() {
					public void run() {
						synchronized (names) {
							// names is guarded by its own lock because tasks add to it from
							// several pool threads.
							names.add(Thread.currentThread().getName());
						}
						done.countDown();
					}
				});
			}
			assertTrue(done.await(5, TimeUnit.SECONDS));
			for (String name : names)
				assertTrue(name, name.startsWith("test.refined-"));
			assertEquals(0, pool.queueSize());
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	public void aStuckWorkerTakenOutAfterShutdownLetsThePoolTerminate() throws Exception {
		ExecutorService pool = PooledExecutorFactory.createThreadPoolExecutor("test.stuck", 1, 1, 60000L, true);
		final CountDownLatch started = new CountDownLatch(1);
		final long[] tid = new long[1];
		pool.execute(new Runnable() {
			public void run() {
				tid[0] = Thread.currentThread().getId();
				started.countDown();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// taken out of the pool
				}
			}
		});
		assertTrue(started.await(5, TimeUnit.SECONDS));
		pool.shutdown();
		// After shutdown the pool cannot terminate while the sleeping worker runs;
		// interruptWorker, given the thread id the task stored in tid, must find that worker and
		// answer true, and the pool is then expected to end within five seconds.
		assertTrue(((ThreadPoolExecutor) pool).interruptWorker(tid[0], true));
		assertTrue("the pool terminates", pool.awaitTermination(5, TimeUnit.SECONDS));
	}
}
