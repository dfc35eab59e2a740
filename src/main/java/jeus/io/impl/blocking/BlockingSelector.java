/*
 * Gives each added connection a thread of its own that runs the connection's read loop until the
 * loop returns. The live connections are kept in a list so that destroySelector can close them.
 * The list is copy-on-write because read threads remove themselves from it while other threads add
 * to it or copy it.
 */
package jeus.io.impl.blocking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jeus.io.Selector;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;

/**
 * The selector of blocking connections (selector types 2 and 3): each connection added is read
 * by a thread of its own until it ends.
 */
public class BlockingSelector extends Selector {

	private final String name;
	private final boolean daemon;
	/**
	 * Numbers the read threads, so a selector named X names them X-1, X-2 and so on.
	 */
	private final AtomicInteger count = new AtomicInteger();
	private final List<StreamHandlerImpl> handlers = new CopyOnWriteArrayList<StreamHandlerImpl>();
	private volatile boolean destroyed = false;

	public BlockingSelector(String name, boolean daemon) {
		this.name = name;
		this.daemon = daemon;
	}

	public void addSelectItem(StreamHandler handler) throws IOException {
		if (destroyed)
			throw new IOException("selector " + name + " is destroyed");
		final StreamHandlerImpl impl = (StreamHandlerImpl) handler;
		impl.setSelector(this);
		handlers.add(impl);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					impl.readLoop();
				} finally {
					// Runs even when readLoop throws, so a connection that has ended does not stay
					// in the list.
					handlers.remove(impl);
				}
			}
		}, name + "-" + count.incrementAndGet());
		t.setDaemon(daemon);
		t.start();
	}

	public void removeSelectItem(StreamHandler handler) {
		handlers.remove(handler);
	}

	public void destroySelector() {
		destroyed = true;
		// Copies the list and clears it before closing, so the closes work on a fixed copy;
		// close(null) passes no cause.
		List<StreamHandlerImpl> open = new ArrayList<StreamHandlerImpl>(handlers);
		handlers.clear();
		for (StreamHandlerImpl h : open)
			h.close(null);
	}
}
