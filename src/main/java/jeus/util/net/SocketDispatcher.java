/*
 * Keeps one process-wide dispatcher, an active subclass or else a passive one, together with the
 * table of registered VirtualListener objects and a pooled executor that runs Dispatcher tasks.
 * start reads the configuration once, then builds the executor and the dispatcher. registerHandler
 * and unregisterHandler create the dispatcher on demand before they delegate to it. The instance,
 * startup and the listener table are changed while holding the receivers table as the lock. On
 * failure, failover aborts queued work, discards the instance and registers the listeners again on
 * a fresh one.
 */
package jeus.util.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.net.ssl.SSLSocket;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.deployment.descriptor.SocketDispatcherDescriptor;
import jeus.util.CUtility;
import jeus.util.JeusPort;
import jeus.util.Logger;
import jeus.util.cnet.SockPassConstants;
import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import jeus.util.nio.IOUtil;
import jeus.util.nio.NBIOStream;

public abstract class SocketDispatcher implements Runnable, SockPassConstants {
	public static final int BACKLOG_SIZE = 128;
	public static final int MAX_POOL_SIZE = 10;
	public static final int MIN_POOL_SIZE = 1;
	/**
	 * 600000 ms, or ten minutes, of idle time for pool threads.
	 */
	public static final long KEEPALIVE_TIME = 10*60*1000;
	protected static int listenport = JeusPort.SessionServer;
	protected static int backlog = BACKLOG_SIZE;
	protected static boolean enableSSL = false;
	private static int minPoolSize = MIN_POOL_SIZE;
	private static int maxPoolSize = MAX_POOL_SIZE;
	private static long keepAliveTime = KEEPALIVE_TIME;
	protected static PooledExecutor executor = null;
	/**
	 * Registered listeners; the table also serves as the lock for the instance and for startup.
	 */
	protected static Hashtable receivers = new Hashtable();
	private static SocketDispatcher instance;
	protected Thread thread;
	/** The lock of the dispatcher of the base port (JeusSocketDispatcher) and its listeners. */
	protected final static Object dispatcherGlobalSynch = new Object();
	private static boolean startCalled = false;

	private static void initSocketDispatcher() {
		int tryCount = 0;
		
		Random random = new Random(CUtility.getPID());
		synchronized (receivers) {
			// Loops until a dispatcher exists. Each round tries ActiveDispatcher, then
			// PassiveDispatcher, then sleeps 0 to 999 ms before the next round. Failures are
			// logged only from the second round on, and the random delay is seeded with the
			// process id.
			while (instance == null) {
				try {
					instance = new ActiveDispatcher();
				} catch (IOException ioe) {
					if (tryCount > 0)
						Logger.log(15104, ioe.toString(), ioe, 0);
					try {
						instance = new PassiveDispatcher();
					} catch (IOException ioe2) {
						if (tryCount > 0)
							Logger.log(15105, ioe2.toString(), ioe2, 0);
						long sleeptime = random.nextInt(1000);	/* up to 1sec */
						try {Thread.sleep(sleeptime);} catch (Exception e) {}
					}
				}
				tryCount++;
			}
		}
	}

	public static void destroySocketDispatcher() {
		if (instance != null) {
			synchronized (receivers) {
				// Checked again under the lock in case another thread destroyed the instance in
				// between.
				if (instance != null) {
					instance.destroy();
					instance = null;
				}
			}
		}
	}

	private static void initExecutor() {
		if (executor == null) {
			// The task queue holds at most backlog entries; when it is full, the handler below
			// aborts the task.
			executor = new PooledExecutor(new BoundedLinkedQueue(backlog));
			executor.setThreadFactory(new SimpleThreadFactory("jeus.util.net.SocketDispatcher"));
			executor.setMinimumPoolSize(minPoolSize);
			executor.setMaximumPoolSize(maxPoolSize);
			executor.setKeepAliveTime(keepAliveTime);
			executor.setBlockedExecutionHandler(new BlockedExecutionHandlerImpl());
		}
	}

	public static void start(P2PSessionServerDescriptor desc) {
		// Checked once without the lock and again with it, so only the first call builds the
		// executor and the dispatcher.
		if (startCalled)
			return;

		getConfig(desc);
		synchronized (receivers) {
			if (startCalled)
				return;

			startCalled = true;

			initExecutor();
			initSocketDispatcher();
		}
	}

	private static void getConfig(P2PSessionServerDescriptor desc) {
		SocketDispatcherDescriptor sd = desc.getSocketDispatcher();
		// The port always comes from the descriptor; pool settings change only when a
		// socket-dispatcher element is present.
		listenport = desc.getPort();
		if (sd != null) {
			backlog = sd.getBackLog();
			minPoolSize = sd.getMin();
			maxPoolSize = sd.getMax();
			keepAliveTime = sd.getKeepAliveTime();
		}
	}

	public static void registerHandler(VirtualListener event) throws IOException {
		synchronized (receivers) {
			// Does nothing when a dispatcher already exists; otherwise it blocks until one can be
			// created.
			initSocketDispatcher();
			instance.register(event);
		}
	}

	public static void unregisterHandler(VirtualListener event) {
		synchronized (receivers) {
			initSocketDispatcher();
			instance.unregister(event);
		}
	}

	/**
	 * The listeners registered so far, which are forgotten; the failover of JeusSocketDispatcher
	 * registers them with the next dispatcher.
	 */
	public VirtualListener[] getVirtualListenersAndClear() {
		synchronized (receivers) {
			VirtualListener[] listeners = (VirtualListener[]) receivers.values().toArray(new VirtualListener[receivers.size()]);
			receivers.clear();
			return listeners;
		}
	}

	abstract public void register(VirtualListener event) throws IOException;
	abstract public void unregister(VirtualListener event);
	abstract public void destroy();
	
	protected void failover(Throwable cause) {
		Logger.log(15000, cause.getMessage(), 0);

		synchronized (receivers) {

			if (executor != null) {
				// Tasks still in the queue are removed and their sockets closed, since no
				// dispatcher will serve them.
				List l = executor.drain();
				if (l != null) {
					Iterator it = l.iterator();
					while (it.hasNext()) {
						Dispatcher d = (Dispatcher)it.next();
						d.abort();
					}
				}
			}
			
			// Cleared before destroy so that registerHandler below builds a new dispatcher instead
			// of reusing this one.
			instance = null;

			destroy();

			// The table is copied and emptied so that each listener is registered afresh on the
			// new dispatcher. SocketEventSender entries are not registered again, and a failed
			// registration is logged without stopping the rest.
			Hashtable clone = (Hashtable)receivers.clone();
			Enumeration enumeration = clone.elements();
			receivers.clear();

			while (enumeration.hasMoreElements()) {
				VirtualListener e = (VirtualListener)enumeration.nextElement();
				if (!(e instanceof SocketEventSender)) {
					try {
						// Java monitors are reentrant, so this nested lock on receivers is
						// allowed.
						registerHandler(e);
					} catch (IOException ioe) {
						Logger.log(15001, e.getId(), ioe, 0);
					}
				}
			}
		}
	}
	
	protected final class Dispatcher implements Runnable {
		private VirtualListener listener;
		private Socket socket;

		public Dispatcher(VirtualListener vl, Socket socket) throws IOException {
			listener = vl;
			// Only null, NBIOStream and SSLSocket are accepted; any other socket type throws
			// IllegalStateException.
			if (socket == null || socket instanceof NBIOStream) {
				this.socket = socket;
			}
			else if (socket instanceof SSLSocket) {
				this.socket = socket;
			}
			else
				throw new IllegalStateException("never reached");
			
			if (socket != null) {
				IOUtil.makeBlocking(IOUtil.getfd(this.socket));
			}
			// Other listeners first get the one-byte SOCKPASS_SUCCESS that
			// SocketProxy.getConnection waits for; a SocketEventSender passes the socket on
			// without this byte.
			if (!(listener instanceof SocketEventSender)) {
				OutputStream out = this.socket.getOutputStream();
				out.write(SOCKPASS_SUCCESS);
				out.flush();
			}
		}

		public void run() {
			try {
				listener.onSocket(socket);
			} catch (IOException ioe) {
				Logger.log(15002, listener.getId(), ioe, 1);
				try {this.socket.close();} catch (Exception e) {}
			}
		}

		public void abort() {
			if (socket != null) {
				Logger.log(15103, new String[] {socket.toString(),
											   listener.getId()}, 1);
				try {socket.close();} catch (Exception e) {}
			}
		}
	}	
	
	private static class BlockedExecutionHandlerImpl implements PooledExecutor.BlockedExecutionHandler {
		/**
		 * Closes the rejected task's socket and reports it as handled, so execute returns without
		 * running it.
		 */
		public boolean blockedAction(Runnable command) throws InterruptedException {
			((Dispatcher)command).abort();
			return true;
		}
	}
}
