/*
 * Lets code written for java.net.ServerSocket take connections from the shared listener instead of
 * binding its own port. The constructor registers it with UnifiedTransportServer; the first
 * started listener asks its Recognizer whether a connection's first bytes belong to this protocol,
 * and a recognized socket that passes onPreAccept is queued for accept. close marks it closed,
 * unregisters it and closes the sockets still queued.
 */
package jeus.transport.unification;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import jeus.transport.TransportException;
import jeus.util.oneport.OnePortInputStream;
import jeus.util.oneport.ProtocolRecognizer;

/**
 * A server socket whose connections are those of the first started listener that its protocol
 * recognizes: recognize looks at a connection's first bytes, and accept gives the recognized ones,
 * with those bytes to be read again. An exclusive protocol is tried before the others.
 */
public abstract class UnifiedTransportServerSocket extends ServerSocket {

	private final LinkedBlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
	private final ProtocolRecognizer recognizer = new Recognizer();
	/**
	 * Volatile because accept and recognized read it on threads other than the one calling close.
	 */
	private volatile boolean closed = false;

	protected UnifiedTransportServerSocket() throws IOException {
		super();
		UnifiedTransportServer.addServerSocket(this);
	}

	public abstract String getProtocol();

	public abstract boolean onPreAccept(UnifiedServerTransport transport);

	public abstract void onPostAccept(UnifiedServerTransport transport);

	public abstract boolean isExclusive();

	public abstract boolean recognize(UnifiedServerTransport transport) throws TransportException;

	ProtocolRecognizer recognizer() {
		return recognizer;
	}

	public Socket accept() throws IOException {
		while (true) {
			if (closed)
				throw new java.net.SocketException("Socket is closed");
			try {
				// A one-second timed poll instead of take lets a blocked accept notice close and
				// throw within about a second.
				Socket s = accepted.poll(1, java.util.concurrent.TimeUnit.SECONDS);
				if (s != null)
					return s;
			} catch (InterruptedException e) {
				throw new java.io.InterruptedIOException("accept interrupted");
			}
		}
	}

	public int getLocalPort() {
		UnifiedTransportServer server = UnifiedTransportServer.getFirstServer();
		// -1 while no listener has started, else the port of the first started listener.
		return server == null ? -1 : server.getPort();
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() throws IOException {
		closed = true;
		UnifiedTransportServer.removeServerSocket(this);
		Socket s;
		while ((s = accepted.poll()) != null)
			s.close();
	}

	private class Recognizer implements ProtocolRecognizer {

		public String getProtocol() {
			return UnifiedTransportServerSocket.this.getProtocol();
		}

		public boolean accept(OnePortInputStream in) throws IOException {
			try {
				return recognize(new UnifiedServerTransport(in));
			} catch (TransportException e) {
				return false;
			} finally {
				// Rewinds even when recognition fails, so the next recognizer, or the socket's
				// later reader, starts again at the first byte.
				in.rewind();
			}
		}

		public void recognized(Socket socket) throws IOException {
			java.io.InputStream in = socket.getInputStream();
			UnifiedServerTransport transport = new UnifiedServerTransport(
					in instanceof OnePortInputStream ? (OnePortInputStream) in : new OnePortInputStream(in));
			transport.setSocket(socket);
			if (!onPreAccept(transport)) {
				socket.close();
				return;
			}
			accepted.add(socket);
			// Taken back out and closed if close ran and drained the queue before this add, so the
			// socket does not wait in a queue no accept will read.
			if (closed && accepted.remove(socket)) {
				socket.close();
				return;
			}
			onPostAccept(transport);
		}

		/**
		 * Exclusive protocols first, then by name.
		 */
		public int compareTo(Object o) {
			ProtocolRecognizer other = (ProtocolRecognizer) o;
			// A recognizer of another type counts as non-exclusive, so an exclusive "b" sorts
			// before a non-exclusive "a", and two of the same kind order by protocol name.
			boolean otherExclusive = other instanceof Recognizer && ((Recognizer) other).isExclusive();
			if (isExclusive() != otherExclusive)
				return isExclusive() ? -1 : 1;
			return getProtocol().compareTo(other.getProtocol());
		}

		private boolean isExclusive() {
			return UnifiedTransportServerSocket.this.isExclusive();
		}
	}
}
