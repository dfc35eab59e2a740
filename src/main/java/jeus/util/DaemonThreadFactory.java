package jeus.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the threads of a pool, named by a prefix and a running number ("prefix-0", "prefix-1"...),
 * as daemon threads unless told otherwise.
 */
public class DaemonThreadFactory implements ThreadFactory {
	protected final String threadNamePrefix;
	private int threadNumber;
	private boolean daemon = true;

	public DaemonThreadFactory(String prefix) {
		this.threadNamePrefix = prefix;
	}

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	public Thread newThread(Runnable r) {
		int number;
		synchronized (this) {
			number = threadNumber++;
		}
		Thread t = makeThread(r, number);
		t.setDaemon(daemon);
		return t;
	}

	protected Thread makeThread(Runnable r, int threadNumber) {
		return new Thread(r, threadNamePrefix + threadNumber);
	}
}
