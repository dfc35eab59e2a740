package jeus.util;

import java.util.concurrent.atomic.AtomicInteger;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronousChannel;

/**
 * util.concurrent's PooledExecutor with the members the JEUS pools add to it: a pool name, threads
 * made by JeusThreadFactory and named after the pool ("name-0", "name-1"...), and the hooks
 * beginRunnable/endRunnable that a worker calls around each task it runs. Its queue counts the
 * tasks that wait in it (queueSize).
 */
public class NamedPooledExecutor extends PooledExecutor {
	protected String poolName;

	public NamedPooledExecutor(String poolName) {
		super(new CountingChannel(new SynchronousChannel()));
		this.poolName = poolName;
	}

	public NamedPooledExecutor(String poolName, int maximumPoolSize) {
		super(new CountingChannel(new SynchronousChannel()), maximumPoolSize);
		this.poolName = poolName;
	}

	public NamedPooledExecutor(String poolName, Channel queue) {
		super(new CountingChannel(queue));
		this.poolName = poolName;
	}

	public NamedPooledExecutor(String poolName, Channel queue, int maximumPoolSize) {
		super(new CountingChannel(queue), maximumPoolSize);
		this.poolName = poolName;
	}

	/** The tasks that wait in the queue for a thread. */
	public int queueSize() {
		return ((CountingChannel) handOff_).size();
	}

	/** Makes the threads of this pool daemon threads. */
	public void setDaemon() {
		JeusThreadFactory factory = new JeusThreadFactory(poolName);
		factory.setDaemon(true);
		setThreadFactory(factory);
	}

	public String getPoolName() {
		return poolName;
	}

	/** Called on the worker thread before it runs a task. */
	protected void beginRunnable(Runnable r) {
	}

	/** Called on the worker thread after a task it took has ended (gotIt is then true). */
	protected void endRunnable(boolean gotIt) {
	}

	/**
	 * Makes the thread factory from the pool name on the first thread, since subclasses set the
	 * name after construction.
	 */
	protected void addThread(Runnable command) {
		if (!(threadFactory_ instanceof JeusThreadFactory))
			setThreadFactory(new JeusThreadFactory(poolName));
		HookedWorker worker = new HookedWorker(command);
		Thread thread = getThreadFactory().newThread(worker);
		threads_.put(worker, thread);
		++poolSize_;
		thread.start();
	}

	/** A worker that calls the hooks around each task. */
	protected class HookedWorker extends Worker {
		protected HookedWorker(Runnable firstTask) {
			super(firstTask);
		}

		public void run() {
			try {
				Runnable task = firstTask_;
				firstTask_ = null;
				if (task != null)
					runTask(task);
				while ((task = getTask()) != null)
					runTask(task);
			} catch (InterruptedException ex) {
				// fall through: the worker ends
			} finally {
				workerDone(this);
			}
		}

		private void runTask(Runnable task) {
			beginRunnable(task);
			try {
				task.run();
			} finally {
				endRunnable(true);
			}
		}
	}

	/** A channel that knows how many items it holds. */
	static class CountingChannel implements Channel {
		private final Channel channel;
		private final AtomicInteger count = new AtomicInteger();

		CountingChannel(Channel channel) {
			this.channel = channel;
		}

		int size() {
			return Math.max(0, count.get());
		}

		public void put(Object item) throws InterruptedException {
			count.incrementAndGet();
			try {
				channel.put(item);
			} catch (InterruptedException e) {
				count.decrementAndGet();
				throw e;
			}
		}

		public boolean offer(Object item, long msecs) throws InterruptedException {
			count.incrementAndGet();
			boolean done = false;
			try {
				done = channel.offer(item, msecs);
				return done;
			} finally {
				if (!done)
					count.decrementAndGet();
			}
		}

		public Object take() throws InterruptedException {
			Object item = channel.take();
			count.decrementAndGet();
			return item;
		}

		public Object poll(long msecs) throws InterruptedException {
			Object item = channel.poll(msecs);
			if (item != null)
				count.decrementAndGet();
			return item;
		}

		public Object peek() {
			return channel.peek();
		}
	}
}
