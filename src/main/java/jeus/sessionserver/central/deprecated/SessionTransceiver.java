/*
 * Keeps one client connection to a session server and matches each reply to its request by
 * sequence number. send records a Session in queue under its packet's number before writing, and
 * handleReceiveMessage, driven by the connection listener, removes the matching session and wakes
 * it. The running flag, guarded by queueLock, and the endpoint, guarded by sendLock, are shared
 * between senders, the receive path and internalClose. internalClose fails every pending session
 * and releases the endpoint, and it does this once. A sequence number must be unique among pending
 * requests, as the numbers from getSequenceNumber are.
 */
package jeus.sessionserver.central.deprecated;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.sessionserver.central.network.Packet;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session1;

public final class SessionTransceiver implements ConnectionListenerFactory {
	private static final JeusLogger logger =
		(JeusLogger) JeusLogger.getLogger("jeus.session");

	// sequence number for each session packet
	private int sequenceNumber = 0;

	// session queue associated with sequence number
	private HashMap queue;

	/**
	 * Guards queue together with the running flip, so a session is either queued before a close or
	 * refused.
	 */
	private final Object queueLock = new Object();
	/**
	 * Guards endpoint and nodeInfo and serializes packet writes.
	 */
	private final Object sendLock = new Object();

	private String hostname;
	private int port;
	private int connectionTimeout = 5000;
	private int replyWaitTimeout = 20000;

	private String id;

	private Endpoint endpoint = null;
	private NodeInfo nodeInfo = null;
	/**
	 * Retry counts handed to getSocketStream, the first when connecting and the second on each
	 * send.
	 */
	private static int connectionRetries = 2;
	private static int sendRetries = 2;

	private static boolean isSSL = false;
	private static boolean isNonBlocking	= true;

	// transmitter status
	private boolean running;

	private static final Object[] connectPiggybackData = new Object[0];

	public SessionTransceiver(String hostname, int port, int connectionTimeout,
			int replyWaitTimeout) throws Exception {
		sequenceNumber = 0;

		this.hostname = hostname;
		this.port = port;
		this.connectionTimeout = connectionTimeout;
		this.replyWaitTimeout = replyWaitTimeout;

		try {
			// With the static defaults this uses the non-blocking IO creator and no SSL context.
			endpoint = new Endpoint("SessionTransceiver", isNonBlocking ? JeusIOComponentCreator.DEFAULT_CREATOR : JeusIOComponentCreator.createBlockingCreator("IO-" + hostname, 0),
					new NoListenID(), new ContentHandlerCreator(), this, isSSL ? JeusSSLConfiguration.sslContext : null);
			endpoint.setConnectTimeout(connectionTimeout);
			endpoint.export();

			connect();

		} catch (Exception e) {
			// The endpoint is unexported before rethrowing, so a failed connect leaves no exported
			// endpoint behind.
			if (endpoint != null) {
				endpoint.unexport();
				endpoint = null;
			}

			throw e;
		}

		// Reached only when connect succeeded; a failure above throws out of the constructor.
		queue = new HashMap();
		running = true;
		id = hostname + ":" + port;

		if (logger.isLoggable(JeusMessage_Session1._2050_LEVEL)) {
			logger.log(JeusMessage_Session1._2050_LEVEL, JeusMessage_Session1._2050, id);
		}
	}

	private void connect() throws ConnectorException {
		// Rejects a null host or a port outside 1 to 65535 before any socket work.
		if (hostname == null || port <= 0 || port > 65535) {
			ConnectorException ce = new ConnectorException(
					"Invalid connection information: hostname = " + hostname +
						", port = " + port);

			if (logger.isLoggable(JeusMessage_Session1._2056_LEVEL)) {
				logger.log(JeusMessage_Session1._2056_LEVEL, JeusMessage_Session1._2056, id, ce);
			}

			throw ce;
		}

		if (isSSL) {
			// Connects to port + 9 rather than port itself; e.g. port 9736 gives 9745.
			nodeInfo = new NodeInfo(hostname, port + 9);
		} else {
			nodeInfo = new NodeInfo(hostname, port, port + 9,
					String.valueOf(port + 9));
		}

		endpoint.getSocketStream(nodeInfo, connectionRetries, connectPiggybackData,
				connectionTimeout, replyWaitTimeout);
	}

	public int getSequenceNumber() {
		synchronized (this) {
			// Pre-increment, then wrap. Numbers run from 1 to 100000000 and are never 0, the
			// number close gives its shutdown packet. After 100000000 is returned, the next call
			// returns 1.
			int result = ++sequenceNumber;
			if (sequenceNumber >= 100000000) {
				sequenceNumber = 0;
			}
			return result;
		}
	}

	/**
	 * Writes without queueing the session, so any reply to it finds no entry and is only logged by
	 * handleReceiveMessage.
	 */
	public void sendAsync(Session session) throws IOException {
		Packet sndpkt = session.getRequestPacket();
		send(sndpkt);
	}

	public void send(Session session) throws IOException {
		boolean queued = false;
		Packet sndpkt = session.getRequestPacket();

		if (running) {
			// running is checked again under queueLock so that a concurrent internalClose cannot
			// clear the queue between the check and the put.
			synchronized (queueLock) {
				if (running) {
					// Queued before writing so that a reply arriving at once on the receive thread
					// already finds its session.
					queue.put(new Integer(sndpkt.getSequenceNumber()), session);
					queued = true;
				}
			}
		}

		if (queued) {
			send(sndpkt);
		} else {
			IOException e = new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2051, id));
			// The session is also notified with the error, so a later waitResponse fails at once.
			session.notifyResponse(null, e);
			throw e;
		}
	}

	private void send(Packet packet) throws IOException {
		Endpoint ep;
		NodeInfo ni;
		// Endpoint and node are read together under sendLock because internalClose sets them to
		// null. The copies are used outside the lock while the stream is obtained.
		synchronized (sendLock) {
			ep = endpoint;
			ni = nodeInfo;
		}

		if (ep == null) {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2051, id));
		}

		SocketStream socketStream = ep.getSocketStream(ni,
				sendRetries, connectPiggybackData, connectionTimeout,
				replyWaitTimeout);

		if (socketStream != null) {
			// Only one packet is written at a time across all senders.
			synchronized (sendLock) {
				packet.send(socketStream);
			}
		} else {
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_Session1._2051, id));
		}
	}

	/**
	 * 
	 * cancel the session request which has no response when waiting time is
	 * expired
	 */
	public void cancelRequest(Integer seqno) {
		// Unsynchronized fast path; the check is repeated under queueLock before removing.
		if (!running) {
			return;
		}

		synchronized (queueLock) {
			if (running) {
				queue.remove(seqno);
			}
		}
	}

	public void close(String smName) throws IOException {
		if (!running) {
			return;
		}

		try {
			// Sequence number 0 is never returned by getSequenceNumber, so this packet cannot
			// match a queued session.
			Packet packet = Packet.makePacket(Packet.SHUTDOWN_REQUEST, 0, smName, null,
					null);
			send(packet);
		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable t) {
			throw new IOException(t.getMessage());
		} finally {
			// Runs even when sending fails, so the transceiver always ends closed.
			internalClose(null);
		}
	}

	public void internalClose(Throwable t) {
		if (!running) {
			return;
		}

		// clean up session queue and handle waiting state
		synchronized (queueLock) {
			if (running) {
				// Only the first caller to get here under the lock does the cleanup; later callers
				// return early.
				running = false;
				Session s = null;

				for (Iterator iterator = queue.values().iterator(); iterator
						.hasNext();) {
					s = (Session) iterator.next();

					if (t == null) {
						// A null packet makes each waiter cancel and throw InterruptedIOException;
						// when t is set, the waiter throws SessionIOException instead.
						s.notifyResponse(null);
					} else {
						s.notifyResponse(null, t);
					}
				}

				queue.clear();
			}
		}

		synchronized (sendLock) {
			// Later sends see a null endpoint and fail with IOException.
			if (endpoint != null) {
				nodeInfo = null;
				endpoint.unexport();
				endpoint = null;
			}
		}
	}

	public void handleReceiveMessage(Object message) {
		if (!running) {
			if (logger.isLoggable(JeusMessage_Session1._2051_LEVEL)) {
				logger.log(JeusMessage_Session1._2051_LEVEL, JeusMessage_Session1._2051, id);
			}

			return;
		}

		// Anything that is not a byte array ends the connection, including null.
		if (message == null || !(message instanceof byte[])) {
			internalClose(null);

			if (logger.isLoggable(JeusMessage_Session1._2055_LEVEL)) {
				logger.log(JeusMessage_Session1._2055_LEVEL, JeusMessage_Session1._2055, id);
			}

			return;
		}

		Packet rcvpkt = new Packet();

		try {
			rcvpkt.receive((byte[]) message);
		} catch (IOException e) {
			internalClose(e);

			if (logger.isLoggable(JeusMessage_Session1._2055_LEVEL)) {
				logger.log(JeusMessage_Session1._2055_LEVEL, JeusMessage_Session1._2055, id, e);
			}

			return;
		}

		if (rcvpkt.isShutdownMessage()) { // shutdown request or reply
			internalClose(null);

			if (logger.isLoggable(JeusMessage_Session1._2051_LEVEL)) {
				logger.log(JeusMessage_Session1._2051_LEVEL, JeusMessage_Session1._2051, id);
			}

			return;
		}

		Session session = null;

		// Checked again because internalClose may have run since the first check and cleared the
		// queue.
		synchronized (queueLock) {
			if (!running) {
				if (logger.isLoggable(JeusMessage_Session1._2051_LEVEL)) {
					logger.log(JeusMessage_Session1._2051_LEVEL, JeusMessage_Session1._2051, id);
				}

				return;
			}

			// Removing rather than reading means a reply wakes its session once, and a duplicate
			// reply then finds nothing.
			session = (Session) queue.remove(new Integer(rcvpkt.getSequenceNumber()));
		}

		// No waiter: the request came from sendAsync, was cancelled after a timeout, or carries an
		// unknown number; this case is only logged.
		if (session == null) {
			if (logger.isLoggable(JeusMessage_Session1._2052_LEVEL)) {
				logger.log(
						JeusMessage_Session1._2052_LEVEL,
						JeusMessage_Session1._2052,
						new Object[] { id, String.valueOf(rcvpkt.getOpcode()),
								String.valueOf(rcvpkt.getSequenceNumber()) });
			}
		} else {
			session.notifyResponse(rcvpkt);
		}
	}

	/**
	 * Each connection gets its own listener bound to this transceiver.
	 */
	public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
		return new SessionManagerConnectionListener(this);
	}
}
