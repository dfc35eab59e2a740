package jeus.ejb.container;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The instance pool of a stateless session bean, as its container's calls take instances from it.
 */
public class StatelessSessionBeanPoolTest {
	@Test(timeout = 30000)
	public void aCallWaitingForAnInstanceEndsWhenItsThreadIsInterrupted() throws Exception {
		// one instance, already in use: the next call waits for it
		final StatelessSessionBeanPool pool = new StatelessSessionBeanPool(1, 1, 1, 60000, null);
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread call = new Thread() {
			public void run() {
				try {
					pool.getObject();
				} catch (Throwable t) {
					failure.set(t);
				}
			}
		};
		call.setDaemon(true);
		call.start();
		while (call.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		call.interrupt();
		call.join(5000);
		assertFalse("the interrupted call still waits for an instance", call.isAlive());
		assertTrue(String.valueOf(failure.get()), failure.get() instanceof ContainerException);
	}
}
