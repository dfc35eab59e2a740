package jeus.servlet.connector.testcase;

import java.io.IOException;

import jeus.servlet.connector.AbstractTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The <code>SimpleTask</code> class is a simple task for testing pipelines.
 * 
 * This class grasps his creation sequence
 */
public class SimpleTask extends AbstractTask {
	/**
	 * This counter is separate from SimplePriorityTask's and starts at 0. Its values are unique
	 * across threads.
	 */
	private static AtomicLong seq = new AtomicLong();
	private final long seqNum = seq.getAndIncrement();

	/**
	 * Prints which thread ran the task and its sequence number, then holds the worker for 50 ms.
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

	public void finishConnection() {
	}

	public void sendError(Throwable throwable, String msg) {
	}
}
