package jeus.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The starter of a container waits on an EngineSync for the report of every engine it started.
 */
public class EngineSyncTest {

	@Test(timeout = 10000)
	public void waitingEndsOnlyWhenEveryEngineHasReported() throws Exception {
		final EngineSync sync = new EngineSync(2);
		final boolean[] interrupted = new boolean[1];
		Thread starter = new Thread() {
			public void run() {
				sync.waiting();
				interrupted[0] = Thread.currentThread().isInterrupted();
			}
		};
		starter.start();
		Thread.sleep(200);
		// an interrupt while the engines are still starting does not cut the wait short
		starter.interrupt();
		starter.join(500);
		assertTrue(starter.isAlive());

		sync.success("node1_ejb");
		sync.fail();
		starter.join();
		assertEquals(Arrays.asList("node1_ejb"), sync.getList());
		assertTrue(interrupted[0]);
	}
}
