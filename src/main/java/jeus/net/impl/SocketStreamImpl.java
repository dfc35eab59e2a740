/*
 * Bridges an Endpoint connection to a StreamHandlerImpl of the I/O layer. Every write wraps its
 * data in a NetPacket and passes it to the handler through send. Incoming content reaches
 * receiveContent, which dispatches on the packet kind. Requests are matched to replies through the
 * pending map, keyed by ids from nextId. While a thread handles an incoming request, it keeps the
 * stream and the request id in a ThreadLocal, where writeReply finds them. On an outgoing
 * connection, waitConnectReply blocks until control stores the CONNECT_REPLY. On an accepted one,
 * control learns the peer's SocketID from the CONNECT packet. closed makes shutdown happen once.
 */
package jeus.net.impl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.net.AcceptorConnectionListener;
import jeus.net.ConnectionListener;
import jeus.net.Endpoint;
import jeus.net.NetworkControlPacket;
import jeus.net.ReplyListener;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.util.logging.JeusLogger;

/**
 * A connection of an endpoint over a connection of the I/O layer, which carries NetPackets in the
 * content protocol of the endpoint. A request gets an id that its reply brings back; a reply is
 * written, with writeReply, by the thread that handles the request.
 */
public class SocketStreamImpl implements SocketStream, StreamContentReceiver {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.net");

	/** The stream and the id of the request the current thread is handling. */
	private static final ThreadLocal<Object[]> currentRequest = new ThreadLocal<Object[]>();

	protected final Endpoint endpoint;
	protected StreamHandlerImpl handler;
	/**
	 * Volatile because control sets it on the reading thread while other threads read it.
	 */
	private volatile SocketID socketID;
	private volatile ConnectionListener listener;
	/**
	 * Listeners of requests written but not yet answered; an entry leaves on its reply, on a
	 * failed send, or on close.
	 */
	private final Map<Long, ReplyListener> pending = new ConcurrentHashMap<Long, ReplyListener>();
	/**
	 * Request ids start at 1; messages and control packets carry id 0.
	 */
	private final AtomicLong nextId = new AtomicLong();
	private volatile boolean closed = false;
	/**
	 * Guarded by this object's monitor; set by control and read in waitConnectReply.
	 */
	private NetworkControlPacket connectReply;

	/**
	 * socketID is the other side's, or null for an accepted connection until its handshake.
	 */
	public SocketStreamImpl(Endpoint endpoint, SocketID socketID) {
		this.endpoint = endpoint;
		this.socketID = socketID;
	}

	public void setHandler(StreamHandlerImpl handler) {
		this.handler = handler;
	}

	public StreamHandlerImpl getHandler() {
		return handler;
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public SocketID getSocketID() {
		return socketID;
	}

	public ConnectionListener getListener() {
		return listener;
	}

	public Socket getSocket() {
		return handler == null ? null : handler.getSocket();
	}

	public String getHostName() {
		Socket s = getSocket();
		if (s != null && s.getInetAddress() != null)
			return s.getInetAddress().getHostName();
		return socketID == null ? null : socketID.getHost();
	}

	// ---- writing

	public void write(Object message) throws IOException {
		send(new NetPacket(NetPacket.MESSAGE, 0, payload(message)));
	}

	public void write(Object message, ReplyListener replyListener) throws IOException {
		if (replyListener == null) {
			write(message);
			return;
		}
		// The listener is registered before sending so that a fast reply finds it, and removed if
		// the send throws, so the caller gets the exception and no replyFailed callback.
		long id = nextId.incrementAndGet();
		pending.put(Long.valueOf(id), replyListener);
		try {
			send(new NetPacket(NetPacket.REQUEST, id, payload(message)));
		} catch (IOException e) {
			pending.remove(Long.valueOf(id));
			throw e;
		}
	}

	public void write(NetworkControlPacket packet) throws IOException {
		send(new NetPacket(NetPacket.CONTROL, 0, packet));
	}

	public void writeReply(Object message) throws IOException {
		writeReply(message, null);
	}

	/**
	 * Answers the request the current thread handles on this stream.
	 */
	public void writeReply(Object message, ReplyListener replyListener) throws IOException {
		Object[] current = currentRequest.get();
		// A thread handling a request on another stream cannot reply on this one.
		if (current == null || current[0] != this)
			throw new IOException("no request of " + this + " is being handled by this thread");
		// The reply carries the request's id back; while a plain message is handled the id is 0,
		// which matches no pending entry on the other side, so that reply is dropped there.
		send(new NetPacket(NetPacket.REPLY, ((Long) current[1]).longValue(), payload(message)));
	}

	public ByteBuffer getByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	public ByteBuffer getReqeustByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	public ByteBuffer getReplyByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	/**
	 * A buffer goes as the bytes up to its position when it was filled without a flip, else as
	 * its remaining bytes.
	 */
	private static Object payload(Object message) {
		if (!(message instanceof ByteBuffer))
			return message;
		// The duplicate leaves the caller's position and limit untouched; for example, 5 bytes put
		// into a 16-byte buffer have position 5, so after the flip 5 bytes are sent.
		ByteBuffer b = ((ByteBuffer) message).duplicate();
		if (b.position() > 0)
			b.flip();
		byte[] bytes = new byte[b.remaining()];
		b.get(bytes);
		return bytes;
	}

	private void send(NetPacket packet) throws IOException {
		if (closed || handler == null)
			throw new IOException("connection is closed: " + this);
		handler.write(packet);
	}

	public void writeDone() {
		ConnectionListener l = listener;
		if (l != null)
			l.writeDone(this);
	}

	// ---- reading

	public void receiveContent(Object content, StreamHandler h, byte[] piggybackData) {
		// Content that is not a NetPacket closes the stream.
		if (!(content instanceof NetPacket)) {
			failed(new IOException("unexpected content " + content + " on " + this));
			return;
		}
		final NetPacket packet = (NetPacket) content;
		try {
			switch (packet.kind) {
			case NetPacket.CONTROL:
				control((NetworkControlPacket) packet.payload);
				return;
			case NetPacket.REPLY:
				// Removing the entry delivers each reply at most once; a reply with an unknown id
				// is dropped.
				final ReplyListener reply = pending.remove(Long.valueOf(packet.id));
				if (reply == null)
					return;
				delegate(new Runnable() {
					public void run() {
						reply.replyReceived(packet.payload);
					}
				}, true, packet.payload);
				return;
			default:
				final ConnectionListener l = listener;
				// A message or request before the handshake throws, and the catch below closes the
				// stream.
				if (l == null)
					throw new IOException("a message came before the handshake on " + this);
				delegate(new Runnable() {
					public void run() {
						// The ThreadLocal is set on the thread that runs the task, so writeReply
						// works only from that thread during the listener call; it is removed in
						// finally.
						currentRequest.set(new Object[] { SocketStreamImpl.this, Long.valueOf(packet.id) });
						try {
							if (packet.kind == NetPacket.REQUEST)
								l.receiveRequest(packet.payload, SocketStreamImpl.this, packet.kind);
							else
								l.receiveMessage(packet.payload, SocketStreamImpl.this, Integer.valueOf(packet.kind));
						} catch (Exception e) {
							// Listener failures are only logged and leave the stream open, unlike
							// dispatch failures, which close it.
							if (logger.isLoggable(Level.FINE))
								logger.log(Level.FINE, "the listener of " + SocketStreamImpl.this + " failed", e);
						} finally {
							currentRequest.remove();
						}
					}
				}, false, packet.payload);
			}
		} catch (Exception e) {
			failed(e);
		}
	}

	private void delegate(Runnable task, boolean isReply, Object message) {
		// Without a listener, the task runs on the receiving thread.
		ConnectionListener l = listener;
		if (l == null)
			task.run();
		else
			l.runDelegatedTask(task, isReply, message);
	}

	private void control(NetworkControlPacket packet) throws Exception {
		if (packet.getType() == NetworkControlPacket.CONNECT_REPLY) {
			synchronized (this) {
				connectReply = packet;
				notifyAll();
			}
			return;
		}
		// an accepted connection: the other side says who it is
		socketID = packet.getSocketID();
		ConnectionListener l = endpoint.createConnectionListener(getSocket(), socketID);
		// A null listener means the endpoint refuses the connection, which is then closed without
		// a reply.
		if (l == null) {
			destroy();
			return;
		}
		listener = l;
		Object data = l.getPiggybackData(packet.getConnectionType(), this, packet.getData());
		endpoint.accepted(this);
		NetworkControlPacket reply = new NetworkControlPacket(NetworkControlPacket.CONNECT_REPLY, endpoint.getSocketID(),
				packet.getConnectionType(), null);
		// An AcceptorConnectionListener sends the reply itself; otherwise it goes here, with null
		// data.
		if (l instanceof AcceptorConnectionListener)
			((AcceptorConnectionListener) l).connectionAllowed(this, reply, packet.getConnectionType(), data);
		else
			write(reply);
		// The listener is told of the connection only if it is still open, for example if the
		// acceptor has not closed it.
		if (!closed) {
			l.connectionEstablished(this);
			l.connectionAccepted(this, packet.getConnectionType(), data);
		}
	}

	/**
	 * Waits for the other side's answer to the connect (at most timeout milliseconds).
	 */
	public synchronized NetworkControlPacket waitConnectReply(long timeout) throws IOException {
		long deadline = System.currentTimeMillis() + timeout;
		while (connectReply == null) {
			// closed is checked because closed() notifies this monitor, waking the waiter at once
			// instead of at the deadline.
			if (closed)
				throw new IOException("connection closed during the handshake: " + this);
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
				throw new InterruptedIOException("no answer to the connect within " + timeout + " ms: " + this);
			try {
				wait(left);
			} catch (InterruptedException e) {
				throw new InterruptedIOException("interrupted during the handshake");
			}
		}
		return connectReply;
	}

	public void receiveException(Exception e, StreamHandler h) {
		failed(e);
	}

	// ---- closing

	public boolean isClosed() {
		return closed;
	}

	public void destroy() {
		closed(null);
	}

	private void failed(Exception e) {
		closed(e);
	}

	private void closed(Exception e) {
		synchronized (this) {
			// Only the first of concurrent destroy or failure calls gets past this check and runs
			// the shutdown steps below.
			if (closed)
				return;
			closed = true;
			notifyAll();
		}
		if (handler != null)
			handler.close(e);
		endpoint.removed(this);
		// Pending listeners are copied and cleared before the callbacks run; each gets an
		// IOException whose cause is e, which is null for destroy.
		List<ReplyListener> waiting = new ArrayList<ReplyListener>(pending.values());
		pending.clear();
		IOException cause = new IOException("connection closed: " + this, e);
		for (ReplyListener r : waiting)
			r.replyFailed(cause);
		ConnectionListener l = listener;
		if (l != null)
			l.connectionClosed(e, this);
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + socketID + ", " + getSocket() + "]";
	}
}
