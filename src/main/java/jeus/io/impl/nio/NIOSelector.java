/*
 * Spreads NIO connections round-robin over one or more selector threads, each with its own
 * java.nio selector. A readable connection is handed to a read executor, which is either the
 * connection's own or this selector's pool, so no selector thread reads messages itself. A
 * connection that is not an NIOStreamHandlerImpl goes to an inner BlockingSelector instead.
 * Registration goes through a queue that the selector thread drains, so only that thread registers
 * channels with its selector.
 */
package jeus.io.impl.nio;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import jeus.io.Selector;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.blocking.BlockingSelector;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;
import jeus.util.logging.JeusLogger;

/**
 * Watches NIO connections with one or more selector threads, each with a java.nio selector of
 * its own; a connection goes to the threads in turn. When a connection has data its messages are
 * read on a read thread (its own executor, or the pool of this selector with up to readThreadMax
 * threads), so a slow receiver does not hold up the other connections. A connection without a
 * channel (an SSL socket, say) is given a thread of its own as in the blocking selector.
 */
public class NIOSelector extends Selector {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.io");

	private final String name;
	private final SelectorThread[] threads;
	/**
	 * Round-robin counter that picks the selector thread for the next connection.
	 */
	private final AtomicInteger next = new AtomicInteger();
	private final ExecutorService readPool;
	private final BlockingSelector blockingSelector;
	private final List<StreamHandlerImpl> handlers = new CopyOnWriteArrayList<StreamHandlerImpl>();
	private volatile boolean destroyed = false;

	public NIOSelector(String name, int selectorCount, int readThreadMax, boolean daemon) throws IOException {
		this.name = name;
		final AtomicInteger count = new AtomicInteger();
		// Core and maximum sizes are both readThreadMax and the queue is unbounded, so at most
		// readThreadMax reads run at once and the rest wait in the queue. A readThreadMax below 1
		// makes this constructor throw IllegalArgumentException.
		readPool = new ThreadPoolExecutor(readThreadMax, readThreadMax, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, NIOSelector.this.name + "-Read-" + count.incrementAndGet());
						t.setDaemon(daemon);
						return t;
					}
				});
		((ThreadPoolExecutor) readPool).allowCoreThreadTimeOut(true);
		blockingSelector = new BlockingSelector(name + "-Blocking", daemon);
		// A selectorCount of zero or less still gives one selector thread.
		threads = new SelectorThread[Math.max(1, selectorCount)];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new SelectorThread(name + "-" + i);
			threads[i].setDaemon(daemon);
			threads[i].start();
		}
	}

	/**
	 * A selector of one selector thread; its read threads are daemons when daemon is true.
	 */
	public static NIOSelector open(String name, boolean daemon) {
		try {
			// For example, 4 processors give 8 read threads.
			return new NIOSelector(name, 1, Runtime.getRuntime().availableProcessors() * 2, daemon);
		} catch (IOException e) {
			throw new IllegalStateException("cannot open the selector " + name, e);
		}
	}

	public void addSelectItem(StreamHandler handler) throws IOException {
		if (destroyed)
			throw new IOException("selector " + name + " is destroyed");
		StreamHandlerImpl impl = (StreamHandlerImpl) handler;
		if (!(impl instanceof NIOStreamHandlerImpl)) {
			blockingSelector.addSelectItem(impl);
			// Comes after the inner addSelectItem, which sets the inner selector on the handler,
			// so the handler ends up pointing at this selector.
			impl.setSelector(this);
			return;
		}
		NIOStreamHandlerImpl nio = (NIOStreamHandlerImpl) impl;
		SocketChannel channel = nio.getChannel();
		if (channel == null)
			throw new IOException("the connection " + handler + " has no channel");
		// A channel must be non-blocking before it can be registered with a java.nio selector.
		channel.configureBlocking(false);
		nio.setSelector(this);
		handlers.add(nio);
		// The mask clears the sign bit once the counter wraps, so the index is never negative; a
		// counter of Integer.MIN_VALUE gives 0.
		threads[(next.getAndIncrement() & Integer.MAX_VALUE) % threads.length].register(nio);
	}

	public void removeSelectItem(StreamHandler handler) {
		if (!(handler instanceof NIOStreamHandlerImpl)) {
			blockingSelector.removeSelectItem(handler);
			return;
		}
		handlers.remove(handler);
		SelectionKey key = ((NIOStreamHandlerImpl) handler).getSelectionKey();
		if (key != null) {
			key.cancel();
			// Wakes the selector so the cancelled key is dropped at its next select.
			key.selector().wakeup();
		}
	}

	public void destroySelector() {
		destroyed = true;
		for (int i = 0; i < threads.length; i++)
			threads[i].shutdown();
		List<StreamHandlerImpl> open = new ArrayList<StreamHandlerImpl>(handlers);
		handlers.clear();
		for (StreamHandlerImpl h : open)
			h.close(null);
		blockingSelector.destroySelector();
		// shutdown still runs reads that are already queued but takes no new ones.
		readPool.shutdown();
	}

	private void dispatch(final NIOStreamHandlerImpl handler) {
		// False means a read of this connection is already under way, so each connection has at
		// most one read at a time.
		if (!handler.startReading())
			return;
		Executor executor = handler.getExecutor() != null ? handler.getExecutor() : readPool;
		try {
			executor.execute(new Runnable() {
				public void run() {
					handler.readReady();
				}
			});
		} catch (RuntimeException e) {
			// the pool no longer takes tasks: read on this thread
			handler.readReady();
		}
	}

	private class SelectorThread extends Thread {
		private final java.nio.channels.Selector selector;
		/**
		 * Handlers waiting to be registered by this thread, filled by register from other threads.
		 */
		private final ConcurrentLinkedQueue<NIOStreamHandlerImpl> pending = new ConcurrentLinkedQueue<NIOStreamHandlerImpl>();
		private volatile boolean running = true;

		SelectorThread(String threadName) throws IOException {
			super(threadName);
			selector = java.nio.channels.Selector.open();
		}

		void register(NIOStreamHandlerImpl handler) {
			pending.add(handler);
			selector.wakeup();
		}

		void shutdown() {
			running = false;
			selector.wakeup();
		}

		public void run() {
			try {
				while (running) {
					// The one-second timeout means running is checked again even when no wakeup
					// arrives.
					selector.select(1000L);
					NIOStreamHandlerImpl h;
					while ((h = pending.poll()) != null) {
						try {
							// Registers with no operations; setSelectionKey then sets the
							// operations the handler wants.
							SelectionKey key = h.getChannel().register(selector, 0, h);
							h.setSelectionKey(key);
						} catch (IOException e) {
							h.reportException(e);
						}
					}
					Set<SelectionKey> keys = selector.selectedKeys();
					for (Iterator<SelectionKey> it = keys.iterator(); it.hasNext();) {
						SelectionKey key = it.next();
						// The selected-key set is not cleared by select, so each key is removed
						// here or it would be seen again.
						it.remove();
						NIOStreamHandlerImpl handler = (NIOStreamHandlerImpl) key.attachment();
						// A key that has been cancelled is skipped.
						if (!key.isValid()) {
							continue;
						}
						if (key.isReadable())
							dispatch(handler);
					}
				}
			} catch (ClosedSelectorException e) {
				// destroyed
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "selector thread " + getName() + " stopped", t);
			} finally {
				try {
					// Closing the selector also ends the registration of every channel that was
					// still on it.
					selector.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
