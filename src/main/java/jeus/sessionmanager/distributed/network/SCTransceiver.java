package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.ConnectionListenerSupport;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.SocketStreamResurrectListener;
import jeus.net.helper.MsgSync;
import jeus.net.impl.SocketStream14;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.DistributedSessionManager;
import jeus.sessionmanager.util.SessionManagerUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * The network of the distributed session managers of one server: one endpoint, exported under the
 * server's SCAddress socket id, that sends their requests to other servers and hands the requests
 * it receives to a MessageHandler, which finds the manager by the packet's name. Requests wait for
 * their reply; a reply that carries an error is returned as null.
 */
public class SCTransceiver implements SCConstants {
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
	private static final Object[] connectPiggybackData = new Object[0];

	/** the transceivers of this JVM, by the socket id they are exported under */
	private static final Map TRANSCEIVERS = new ConcurrentHashMap();

	private final SocketID localSocketId;
	private final ConcurrentHashMap managerMap = new ConcurrentHashMap();
	private final MessageHandler messageHandler;
	private final Endpoint endpoint;
	private final int connectionTimeout;
	private final int replyWaitTimeout;

	/**
	 * The transceiver of the server the address names, exported on first use.
	 */
	public static synchronized SCTransceiver getTransceiver(SCAddress localId, long connectionTimeout,
			long replyWaitTimeout) throws IOException {
		SocketID id = localId.getSocketId();
		SCTransceiver transceiver = (SCTransceiver) TRANSCEIVERS.get(id);
		if (transceiver == null) {
			transceiver = new SCTransceiver(id, connectionTimeout, replyWaitTimeout);
			transceiver.endpoint.export();
			TRANSCEIVERS.put(id, transceiver);
		}
		return transceiver;
	}

	/**
	 * Every manager registered with a transceiver of this JVM.
	 */
	public static List getAllManagers() {
		List managers = new ArrayList();
		Iterator i = TRANSCEIVERS.values().iterator();
		while (i.hasNext())
			managers.addAll(((SCTransceiver) i.next()).managerMap.values());
		return managers;
	}

	private SCTransceiver(SocketID localSocketId, long connectionTimeout, long replyWaitTimeout) {
		this.localSocketId = localSocketId;
		this.connectionTimeout = SessionManagerUtil.safeCasting(connectionTimeout);
		this.replyWaitTimeout = SessionManagerUtil.safeCasting(replyWaitTimeout);
		this.messageHandler = new MessageHandler(managerMap, this);
		String name = "DistributedSessionTransceiver";
		this.endpoint = new Endpoint(name, JeusIOComponentCreator.createBlockingCreator("IO-" + name, 0),
				localSocketId, new ContentHandlerCreator(), new ConnectionListenerFactory() {
					public ConnectionListener createConnectionListener(Socket socket, SocketID socketID) {
						return new ConnectionListenerSupport() {
							public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) {
								if (message instanceof byte[])
									messageHandler.handleMessage((byte[]) message, (SocketStream14) sockStream);
								else
									sockStream.destroy();
							}
						};
					}
				}, null);
		this.endpoint.setConnectTimeout(this.connectionTimeout);
	}

	public void register(DistributedSessionManager manager) {
		managerMap.put(manager.getLocalId().getSmName(), manager);
	}

	/**
	 * The last manager to leave unexports the endpoint.
	 */
	public void unregister(DistributedSessionManager manager) {
		managerMap.remove(manager.getLocalId().getSmName());
		synchronized (SCTransceiver.class) {
			if (managerMap.isEmpty() && TRANSCEIVERS.remove(localSocketId) != null) {
				messageHandler.destroy();
				endpoint.unexport();
			}
		}
	}

	public Collection getManagers() {
		return managerMap.values();
	}

	/**
	 * Sends the request and waits for its reply.
	 *
	 * @return the reply, or null when the receiver answered with an error
	 * @throws IOException when the server cannot be reached or does not answer in time
	 */
	public SCPacket transceive(SCPacket packet, SocketID remoteId) throws IOException {
		SocketStream stream = endpoint.getSocketStream(remoteId, 1, connectPiggybackData, connectionTimeout,
				replyWaitTimeout);
		MsgSync reply = new MsgSync(replyWaitTimeout);
		packet.send((SocketStream14) stream, reply);
		Object message = reply.waitReply();
		if (!(message instanceof byte[]))
			throw new IOException("<distributed-session> unexpected reply " + message + " from " + remoteId);
		SCPacket rcvpkt = SCPacket.recv((byte[]) message);
		int opcode = rcvpkt.header.getOpcode();
		if (opcode >= EREPLY) {
			if (logger.isLoggable(JeusMessage_Session3._37017_LEVEL))
				logger.log(JeusMessage_Session3._37017_LEVEL, JeusMessage_Session3._37017, new String[] {
						remoteId.toString(), Integer.toHexString(opcode - EREPLY),
						SCPacket.getErrorMessage(rcvpkt.header.getErrorCode()) });
			return null;
		}
		return rcvpkt;
	}

	/**
	 * Answers the request being handled on this thread.
	 */
	void reply(SCPacket packet, SocketStream14 sockStream) {
		try {
			packet.send(sockStream, null);
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_Session3._37109_LEVEL))
				logger.log(JeusMessage_Session3._37109_LEVEL, JeusMessage_Session3._37109, e);
			sockStream.destroy();
		}
	}

	/**
	 * Whether the server answers a ping.
	 */
	public boolean isAlive(SocketID id) {
		if (id == null)
			return false;
		try {
			SCPacket ping = new SCSimplePacket();
			ping.header.setOpcode(PING_REQ);
			SCPacket reply = transceive(ping, id);
			return reply != null && reply.header.getOpcode() == PING_REQ + REPLY;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tries the server every period milliseconds until a connection to it is made again, then
	 * tells the listener.
	 */
	public void registerServerForChecking(SocketID id, SocketStreamResurrectListener listener, long period) {
		endpoint.registerWatchSocketStream(id, listener, period, connectPiggybackData, connectionTimeout,
				replyWaitTimeout);
	}

	public void unregisterServerForChecking(SocketID id) {
		endpoint.cancelWatchSocketStream(id);
	}

	public int getConnectionCount() {
		SocketStream[] streams = endpoint.getSocketStreams();
		return (streams == null) ? 0 : streams.length;
	}

	/**
	 * Per connected server, whether its connection is open.
	 */
	public Hashtable getConnectionStatus() {
		Hashtable status = new Hashtable();
		SocketStream[] streams = endpoint.getSocketStreams();
		if (streams != null) {
			for (int i = 0; i < streams.length; i++) {
				if (streams[i] != null && streams[i].getSocketID() != null)
					status.put(streams[i].getSocketID().toString(), Boolean.valueOf(!streams[i].isClosed()));
			}
		}
		return status;
	}

	public String toString() {
		return "SCTransceiver[" + localSocketId + "]";
	}
}
