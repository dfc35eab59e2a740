/*
 * Creates threads named prefix-0, prefix-1 and so on, each taking the daemon flag as it stands at
 * creation time.
 */
package jeus.util.net;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

public class SimpleThreadFactory implements ThreadFactory {
	private String threadNamePrefix;
	private int sequence;
	private boolean isDaemon;
	public SimpleThreadFactory(String threadNamePrefix) {
		this.threadNamePrefix = threadNamePrefix + "-";
	}
	public Thread newThread(Runnable command) {
		Thread t = new Thread(command, threadNamePrefix + sequence);
		sequence++;
		t.setDaemon(isDaemon);
		return t; 
	}
	/**
	 * Affects only threads created after the call; nothing turns the flag back off.
	 */
	public void setDaemon() {
		isDaemon = true;
	}
}
