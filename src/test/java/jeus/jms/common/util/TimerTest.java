package jeus.jms.common.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The connectors that dial a broker or a clustered peer again pace their attempts with
 * elapsWhile and stop when their thread is interrupted.
 */
public class TimerTest {

	@Test(timeout = 10000)
	public void aLoopPacedByElapsWhileStopsWhenInterrupted() throws Exception {
		Thread connector = new Thread() {
			public void run() {
				Timer timer = new Timer(0L);
				while (!isInterrupted())
					timer.elapsWhile(100);
			}
		};
		connector.setDaemon(true);
		connector.start();
		Thread.sleep(200);
		connector.interrupt();
		connector.join(3000);
		assertFalse(connector.isAlive());
	}
}
