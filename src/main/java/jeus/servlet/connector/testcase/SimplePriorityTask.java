package jeus.servlet.connector.testcase;

import java.io.IOException;

import jeus.servlet.connector.AbstractTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The <code>SimplePriorityTask</code> class is a simple task for testing pipelines.
 * 
 * This class grasps the order from which this object has created As a result,
 * it should be executed in order of its sequence
 */
public class SimplePriorityTask extends AbstractTask implements Comparable {
	/**
	 * The counter is shared by all instances, so sequence numbers are unique and rise in creation
	 * order across threads.
	 */
	private static AtomicLong seq = new AtomicLong();
	private final long seqNum = seq.getAndIncrement();

	/**
	 * Prints the running thread and sequence number, then holds the worker for 50 ms.
	 */
	public void doTask() throws IOException {
		System.out
				.println("thread=" + Thread.currentThread() + ", sequence =" + seqNum + ", time=" + System.currentTimeMillis());

		try {
			Thread.sleep(50);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * A lower sequence number sorts first. An equal number or an object of another type compares
	 * as greater, so this never returns 0.
	 */
	public int compareTo(Object o) {
		SimplePriorityTask other = null;

		if (o instanceof SimplePriorityTask) {
			other = (SimplePriorityTask) o;
			return (seqNum < other.seqNum) ? -1 : 1;
		}

		return 1;
	}

	public void finishConnection() {
	}

	public void sendError(Throwable throwable, String msg) {
	}
}
