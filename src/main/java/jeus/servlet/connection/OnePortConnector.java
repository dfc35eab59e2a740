/*
 * Serves HTTP on the shared single port by acting as a ProtocolRecognizer registered with
 * OnePortServer. accept sniffs the first bytes of a connection for an HTTP method token.
 * recognized queues matching sockets for the HTTP worker pool, whose queue and threads are set up
 * in init. init has to run before destroy, which locks the queue it fetches. suspend and resume
 * just unregister and re-register this connector. destroy unregisters it, stops the pool and
 * closes any sockets still waiting.
 */
package jeus.servlet.connection;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpThreadPoolManager;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.SimpleTimer;
import jeus.servlet.util.StandardQueue;
import jeus.util.LeftTime;
import jeus.util.message.JeusMessage_WebContainer1;
import jeus.util.oneport.OnePortInputStream;
import jeus.util.oneport.OnePortServer;
import jeus.util.oneport.ProtocolRecognizer;
import jeus.xml.binding.jeusDD.WebadminConfigType;

/**
 * @see jeus.servlet.connection.Connector
 */

public class OnePortConnector extends Connector implements ProtocolRecognizer {
	
	/**
	 * Available HTTP methods 
	 */
	private static HashSet HTTP_METHODS = new HashSet();
	static {
		// Each entry keeps its trailing space because accept stops after the first space and
		// includes it; so "GET " matches, while a longer token such as "GETX" never can.
		HTTP_METHODS.add("GET ");
		HTTP_METHODS.add("PUT ");
		HTTP_METHODS.add("POST ");
		HTTP_METHODS.add("HEAD ");
		HTTP_METHODS.add("LINK ");
		HTTP_METHODS.add("TRACE ");
		HTTP_METHODS.add("UNLINK ");
		HTTP_METHODS.add("SEARCH ");
		HTTP_METHODS.add("DELETE ");
		HTTP_METHODS.add("CHECKIN ");
		HTTP_METHODS.add("OPTIONS ");
		HTTP_METHODS.add("CONNECT ");
		HTTP_METHODS.add("CHECKOUT ");
		HTTP_METHODS.add("SPACEJUMP ");
		HTTP_METHODS.add("SHOWMETHOD ");
		HTTP_METHODS.add("TEXTSEARCH ");
	}

	/**
	 * The max. length of HTTP protocol + 1
	 */
	private static final int MAX_LENGTH = 12;

	/**
	 * Shared with the worker pool: recognized puts sockets here and the pool takes them. The queue
	 * is null until init fetches it from poolManager.
	 */
	private StandardQueue connQueue;


	/**
	 * This is the handler of the worker pool.
	 */
	private ThreadPoolManager poolManager;

	/**
	 * This alloc and init a OnePortConnector instance. 
	 * 
	 * @param ctxGroup This is the context group which owns this connection
	 * @param desc This is the descriptor of connection
	 */
	public OnePortConnector(ContextGroup ctxGroup, ConnectionDescriptor desc) {
		super(ctxGroup, desc);
		// Only the manager is built here; its threads are created later, in init.
		poolManager = new HttpThreadPoolManager(ctxGroup, desc);
	}

	public void init() throws StartingException {
		try {
			connQueue = poolManager.getQueue();
			poolManager.createPool();
		} catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer1._2050_LEVEL)) {
				logger.log(JeusMessage_WebContainer1._2050_LEVEL, JeusMessage_WebContainer1._2050, listenerId, e);
			}
			throw new StartingException(JeusMessage_WebContainer1._2050, listenerId, e);
		}
	}

	public void startConnector() throws StartingException {

		// Webadmin listeners stay off the shared port when the descriptor sets suspend-on-boot to
		// true, until resumeConnector registers them.
		if ("webadmin-http-listener".equals(listenerId) || "webadmin-https-listener".equals(listenerId)) {
			JeusMainDescriptor jeusMainDescriptor = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
			WebadminConfigType webadminConfigType = jeusMainDescriptor.getWebadminConfigType();
			if (webadminConfigType != null 
					&& webadminConfigType.isSetSuspendOnBoot() 
					&& webadminConfigType.isSuspendOnBoot()) {
				return;
			}
		}

		// A false result from register is reported as a failed start.
		if (!OnePortServer.getInstance().register(this)) {
			throw new StartingException("HTTP protocol is already registered in OnePortServer.");
		}
	}

	/**
	 * Does nothing, because connections reach this connector through recognized rather than
	 * through a listening loop of its own.
	 */
	public void run() {
	}

	public void resumeConnector() {
		OnePortServer.getInstance().register(this);
	}

	public void suspendConnector() {
		OnePortServer.getInstance().unregister(this);
	}

	public void destroy() {
		OnePortServer.getInstance().unregister(this);

		poolManager.destroy();

		// Drains only while sockets are counted as waiting. A null from get or an interrupt ends
		// the loop early.
		synchronized (connQueue) {
			while (connQueue.getWaitQueueCount() > 0) {
				try {
					Socket socket = (Socket) connQueue.get();
					if (socket == null) {
						break;
					}
					closeSocket(socket);
				} catch (InterruptedException e) {
					break;
				}
			} 
		}
	}

	public void destroy(SimpleTimer timer) {
		destroy();
		// Destroys first, then waits for the worker threads for as long as the timer allows.
		poolManager.waitWorkerDestroy(timer);
	}

	public void waitUntilWorkersDone(LeftTime shutdownLeftTime) {
		// Turns the remaining shutdown time into a timer that bounds the wait for the workers.
		poolManager.waitWorkerDestroy(new SimpleTimer(shutdownLeftTime.leftTime()));
	}

	private void closeSocket(Socket socket) {

		// Each step has its own try, so a failing shutdown of input or output still lets close
		// run.
		try {
			socket.shutdownInput();
		} catch (IOException ignored) {
		}
		try {
			socket.shutdownOutput();
		} catch (IOException ignored) {
		}
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * @see jeus.servlet.connection.Connector#getThreadInfo()
	 */
	protected int[] getThreadInfo() {
		// Layout: index 0 is current threads, 1 is waiting queue count, 2 is maximum threads.
		int[] info = new int[3];
		info[0] = poolManager.getCurrentThreadNum();
		info[1] = poolManager.getWaitQueueCount();
		info[2] = poolManager.getMaxThreadNum();
		return info;
	}

	/**
	 * @see jeus.servlet.connection.Connector#getThreadPoolManager()
	 */
	public ThreadPoolManager[] getThreadPoolManager() {
		return new ThreadPoolManager[] { poolManager };
	}

	public void recognized(Socket socket) throws IOException {
		connQueue.put(socket);
	}

	public String getProtocol() {
		return "HTTP";
	}

	/**
	 * This method reads up to the first 11 bytes (the max. length of the
	 * method name including the trailing space) from the connection and
	 * checks if the read method name should be treated by this instance
	 * 
	 * @return true if connection should be treated by this instance
	 *         false otherwise
	 * @exception IOException When connection could not be used
	 */
	public boolean accept(OnePortInputStream inputStream) throws IOException {
		DataInput dataInput = new DataInputStream(inputStream);
		StringBuffer b = new StringBuffer(MAX_LENGTH);
		char c;
		// Reads at most MAX_LENGTH-1 = 11 bytes, one char per byte, stopping after the first
		// space. For example, "POST /x" yields "POST ", which matches. "SHOWMETHOD " uses all 11,
		// and 11 bytes without a space never match. readByte throws EOFException if the stream
		// ends sooner.
		for (int i=0; i<MAX_LENGTH-1; i++) {
			c = (char)dataInput.readByte();
			b.append(c);
			if (c == ' ') {
				break;
			}
		}
		return HTTP_METHODS.contains(b.toString());
	}


	public int compareTo(Object o) {

		String protocol = ((ProtocolRecognizer)o).getProtocol();

		// RMI and VIRTUAL recognizers always sort before this one. For example, "HTTP" against
		// "RMI" would compare negative by name, but returns 1 here; other protocols compare by
		// name, and "HTTP" against "HTTP" gives 0.
		if(protocol.equals("RMI") || protocol.equals("VIRTUAL"))
			return 1;
		return this.getProtocol().compareTo(protocol);
	}
}
