/*
 * Checks the shrink size the resizer derives from sampled idle counts. A stub pool reports
 * whatever idle count the test sets, and the resizer's sampler is taken out by reflection and run
 * by hand. It runs once for each sample, before the resizer is asked how far to shrink.
 */
package jeus.connector.pool;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class DefaultConnectionPoolResizerTest {
	/**
	 * Stub pool whose idle count the test sets directly before each sample.
	 */
	private static class Pool implements PhysicalConnectionPool {
		int idle;

		public int getNumOfIdleConnections() {
			return idle;
		}
	}

	@Test
	public void shrinksByTheMeanOfTheSampledIdleCounts() throws Exception {
		Pool pool = new Pool();
		DefaultConnectionPoolResizer resizer = new DefaultConnectionPoolResizer(pool);
		resizer.initialize("pool");
		try {
			// Reads the private sampler so the test can take samples at chosen moments, here idle
			// counts 1 and 3, whose mean is (1+3)/2 = 2.
			Field f = DefaultConnectionPoolResizer.class.getDeclaredField("poolSizeSampler");
			f.setAccessible(true);
			Runnable sampler = (Runnable) f.get(resizer);
			pool.idle = 1;
			sampler.run();
			pool.idle = 3;
			sampler.run();
			// min 2 and current 6: the sampled mean 2, not the excess 4 over min
			assertEquals(2, resizer.getSizeToBeShrinked(2, 10, 6));
		} finally {
			// Runs in finally so the resizer set up by initialize is torn down even when the
			// assertion fails.
			resizer.destroy();
		}
	}
}
