/*
 * Serves a UDP port with the TCP servlet machinery. init loads the listener's dispatcher config
 * class and builds a UDPThreadPoolManager, startConnector binds the socket and starts the receiver
 * thread that runs run(), and destroy stops both. The receiver takes a packet from a free list,
 * fills it with one datagram and passes it to the pool; the worker answers through send and hands
 * the packet back through releaseBuffer. So packets move between the receiver and the workers
 * under the freeBuffers lock. init must run before startConnector, since run hands packets to the
 * pool that init creates.
 */
package jeus.servlet.connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.UDPThreadPoolManager;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.servlet.util.SimpleTimer;
import jeus.util.JeusRootClassLoader;
import jeus.util.message.JeusMessage_WebContainer1;

/**
 * A UDP listener: each datagram received on the port is one request of the TCP servlet kind,
 * its layout given by the listener's dispatcher config. One thread receives the datagrams and
 * hands them to the workers of the thread pool; a worker sends its response back to the sender
 * as one datagram.
 */
public class UDPConnector extends Connector {
	/**
	 * The largest datagram UDP carries.
	 */
	private static final int MAX_PACKET_SIZE = 65507;

	/**
	 * Cleared only by destroy; run checks it after each receive, so a datagram arriving during
	 * shutdown is not queued.
	 */
	private boolean running = true;
	private DatagramSocket datagramSocket;
	private UDPThreadPoolManager poolManager;
	private TCPDispatcherConfig dispatcherConfig;
	/**
	 * Packets ready for reuse, each over a MAX_PACKET_SIZE array; the receiver thread and the
	 * workers both use it, so every access locks the list.
	 */
	private final ArrayList freeBuffers = new ArrayList();

	public UDPConnector(ContextGroup ctxGroup, ConnectionDescriptor desc) {
		super(ctxGroup, desc);
	}

	public void init() throws StartingException {
		String dispatcherConfigClass = connDesc.getDispatcherConfigClass();
		if (dispatcherConfigClass == null)
			throw new StartingException("the UDP listener " + listenerId + " has no dispatcher config class");
		try {
			// The class is loaded through JeusRootClassLoader and built with its public
			// no-argument constructor; a missing class, a failing constructor or a failing init
			// all end as a StartingException naming the class.
			Class klass = JeusRootClassLoader.loader.loadClass(dispatcherConfigClass);
			dispatcherConfig = (TCPDispatcherConfig) klass.newInstance();
			dispatcherConfig.init();
		} catch (Exception e) {
			throw new StartingException("fail to instantiate dispatcher config class : " + dispatcherConfigClass, e);
		}
		poolManager = new UDPThreadPoolManager(contextGroup, this, connDesc);
		poolManager.createPool();
	}

	public void startConnector() throws StartingException {
		try {
			// Binds the port on every local address, so a port already in use fails here, before
			// any thread starts.
			datagramSocket = new DatagramSocket(port);
		} catch (SocketException e) {
			if (logger.isLoggable(JeusMessage_WebContainer1._2051_LEVEL)) {
				logger.log(JeusMessage_WebContainer1._2051_LEVEL, JeusMessage_WebContainer1._2051,
						new String[] { listenerId, String.valueOf(port) }, e);
			}
			throw new StartingException(JeusMessage_WebContainer1._2051,
					new String[] { listenerId, String.valueOf(port) }, e);
		}

		// The connector itself is the receiver's Runnable.
		Thread listener = new Thread(this);
		listener.setName(listenerId + "-receiver");
		listener.start();

		if (logger.isLoggable(JeusMessage_WebContainer1._2052_LEVEL)) {
			logger.log(JeusMessage_WebContainer1._2052_LEVEL, JeusMessage_WebContainer1._2052,
					new String[] { listenerId, String.valueOf(port) });
		}
	}

	public TCPDispatcherConfig getDispatcherConfig() {
		return dispatcherConfig;
	}

	public void run() {
		while (running) {
			DatagramPacket packet = getBuffer();
			try {
				// Blocks until a datagram arrives; once destroy closes the socket this throws, and
				// because running is then false the exception goes unlogged and the loop ends.
				datagramSocket.receive(packet);
				if (!running)
					break;
				poolManager.putRequest(packet);
			} catch (IOException e) {
				// A failed receive leaves the packet unused, so it goes straight back to the free
				// list.
				releaseBuffer(packet);
				if (running && logger.isLoggable(JeusMessage_WebContainer1._2057_LEVEL))
					logger.log(JeusMessage_WebContainer1._2057_LEVEL, JeusMessage_WebContainer1._2057, listenerId, e);
			}
		}

		if (logger.isLoggable(JeusMessage_WebContainer1._2056_LEVEL)) {
			logger.log(JeusMessage_WebContainer1._2056_LEVEL, JeusMessage_WebContainer1._2056,
					new String[] { listenerId, String.valueOf(port) });
		}
	}

	private DatagramPacket getBuffer() {
		synchronized (freeBuffers) {
			// Reuses the most recently released packet and makes a new one only when the list is
			// empty, so the list grows to the most packets in use at once.
			if (!freeBuffers.isEmpty())
				return (DatagramPacket) freeBuffers.remove(freeBuffers.size() - 1);
		}
		byte[] buf = new byte[MAX_PACKET_SIZE];
		return new DatagramPacket(buf, buf.length);
	}

	/**
	 * Takes back the packet of a request that has been answered, for the next receive.
	 */
	public void releaseBuffer(DatagramPacket packet) {
		// receive shrinks a packet's length to the datagram it got; resetting offset 0 and the
		// full array length stops a reused packet from cutting the next datagram to the last one's
		// size, e.g. a 100-byte request would otherwise limit the next receive to 100 bytes.
		packet.setData(packet.getData(), 0, packet.getData().length);
		synchronized (freeBuffers) {
			freeBuffers.add(packet);
		}
	}

	/**
	 * Sends a response datagram from the listener's port.
	 */
	public void send(DatagramPacket packet) throws IOException {
		datagramSocket.send(packet);
	}

	public void destroy(SimpleTimer timer) {
		// Set before the socket closes so the receiver treats the close as shutdown.
		running = false;
		if (datagramSocket != null)
			datagramSocket.close();
		if (poolManager != null) {
			poolManager.destroy();
			// Waits for the workers to end, within the timer's limit.
			poolManager.waitWorkerDestroy(timer);
		}
	}

	protected int[] getThreadInfo() {
		// Order is current threads, queued requests, maximum threads.
		int info[] = new int[3];
		info[0] = poolManager.getCurrentThreadNum();
		info[1] = poolManager.getWaitQueueCount();
		info[2] = poolManager.getMaxThreadNum();
		return info;
	}

	public ThreadPoolManager[] getThreadPoolManager() {
		return new ThreadPoolManager[] { poolManager };
	}
}
