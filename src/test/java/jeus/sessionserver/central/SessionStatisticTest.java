package jeus.sessionserver.central;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The statistics count the memory the sessions take, keep its peak, and sample its change per
 * window once started.
 */
public class SessionStatisticTest {

	@Test
	public void windowsSampleTheChangeOfTheTotal() throws Exception {
		SessionStatistic stat = new SessionStatistic(0, "test");
		Entry first = new Entry("abc", new byte[100], 1);
		stat.gather(null, first);
		stat.gather(first, new Entry("abc", new byte[40], 2));
		assertEquals(51, stat.getTotalSessionMemory());
		assertEquals(111, stat.getSessionPeakMemory());

		stat.start();
		try {
			Thread.sleep(1500);
			assertEquals(51, stat.getMemory1MinuteAverage());
			assertEquals(51, stat.getMemory15MinuteAverage());
		} finally {
			stat.stop();
		}
		assertEquals(0, stat.getMemory5MinuteAverage());
	}
}
