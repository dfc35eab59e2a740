package jeus.servlet.connector.pipeline;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads of a web engine's executor, named "prefix-serverName-id-n" and run at
 * the given priority.
 */
public class JeusWebThreadFactory implements ThreadFactory {
	private final String namePrefix;
	private final int priority;
	private final AtomicInteger sequence = new AtomicInteger();

	public JeusWebThreadFactory(String prefix, int id, int priority, String serverName) {
		this.namePrefix = prefix + "-" + serverName + "-" + id + "-";
		this.priority = priority;
	}

	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, namePrefix + sequence.incrementAndGet());
		t.setDaemon(true);
		t.setPriority(priority);
		return t;
	}
}
