package jeus.util.oneport;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;

import jeus.util.cnet.SockPassConstants;
import jeus.util.logging.JeusLogger;
import jeus.util.net.VirtualListener;

/**
 * The port of the server that many services share. A connection that starts with the
 * service request of jeus.util.cnet.SocketProxy (MAGIC, OP_CON_REQ, the length and the id of a
 * service) is answered SOCKPASS_SUCCESS and handed, at the first byte after the request, to the
 * VirtualListener of that id (or of that numeric port), or answered SOCKPASS_DEST_NOT_FOUND and
 * closed. Any other connection goes to the first ProtocolRecognizer that accepts its first bytes,
 * which it reads again. getInstance is the server's own one; start has it listen.
 */
public class OnePortServer implements SockPassConstants {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.oneport");
	private static OnePortServer instance;

	private final Map<String, VirtualListener> listeners = new HashMap<String, VirtualListener>();
	private final List<ProtocolRecognizer> recognizers = new ArrayList<ProtocolRecognizer>();
	private final List<ServerSocket> serverSockets = new ArrayList<ServerSocket>();
	private ExecutorService executor;

	public OnePortServer() {
	}

	public static synchronized OnePortServer getInstance() {
		if (instance == null)
			instance = new OnePortServer();
		return instance;
	}

	/**
	 * Listens on port (0 for any free port) with backlog; with an SSL context the connections are
	 * SSL connections. Returns the port listened on.
	 */
	public synchronized int start(int port, int backlog, SSLContext sslContext) throws IOException {
		final ServerSocket serverSocket;
		if (sslContext != null) {
			serverSocket = sslContext.getServerSocketFactory().createServerSocket();
		} else {
			serverSocket = ServerSocketChannel.open().socket();
		}
		try {
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port), backlog);
		} catch (IOException e) {
			try {
				serverSocket.close();
			} catch (IOException ignore) {
			}
			throw e;
		}
		serverSockets.add(serverSocket);
		if (executor == null) {
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "OnePortServer-Handshake");
					t.setDaemon(true);
					return t;
				}
			});
		}
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop(serverSocket);
			}
		}, "OnePortServer-" + serverSocket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	/**
	 * Listens on port as well, unless it does already or the port is taken; true when it listens
	 * on it now.
	 */
	public synchronized boolean listenAlso(int port) {
		for (ServerSocket s : serverSockets) {
			if (s.getLocalPort() == port)
				return false;
		}
		try {
			start(port, 50, null);
			return true;
		} catch (IOException e) {
			logger.log(Level.FINE, "the one port server does not listen on the port " + port, e);
			return false;
		}
	}

	/** Stops listening on the port that listenAlso opened. */
	public synchronized void stopListening(int port) {
		for (ServerSocket s : new ArrayList<ServerSocket>(serverSockets)) {
			if (s.getLocalPort() == port) {
				serverSockets.remove(s);
				try {
					s.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	public synchronized boolean isStarted() {
		return !serverSockets.isEmpty();
	}

	public synchronized void stop() {
		for (ServerSocket s : serverSockets) {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
		serverSockets.clear();
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	/**
	 * Registers a service by its id, and by its numeric port when it has one.
	 */
	public synchronized void register(VirtualListener listener) {
		listeners.put(listener.getId(), listener);
		if (listener.getPort() >= 0)
			listeners.put(String.valueOf(listener.getPort()), listener);
	}

	/**
	 * Registers a service under one more id.
	 */
	public synchronized void register(String id, VirtualListener listener) {
		listeners.put(id, listener);
	}

	public synchronized void unregister(VirtualListener listener) {
		listeners.values().removeAll(Collections.singleton(listener));
	}

	/**
	 * Registers a protocol; false if one of the same protocol is registered already.
	 */
	public synchronized boolean register(ProtocolRecognizer recognizer) {
		for (ProtocolRecognizer r : recognizers) {
			if (r == recognizer)
				return true;
			if (r.getProtocol().equals(recognizer.getProtocol()))
				return false;
		}
		recognizers.add(recognizer);
		Collections.sort(recognizers);
		return true;
	}

	public synchronized void unregister(ProtocolRecognizer recognizer) {
		recognizers.remove(recognizer);
	}

	public synchronized VirtualListener getListener(String id) {
		return listeners.get(id);
	}

	private void acceptLoop(ServerSocket serverSocket) {
		while (!serverSocket.isClosed()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				if (serverSocket.isClosed())
					return;
				logger.log(Level.WARNING, "failed to accept a connection on the port " + serverSocket.getLocalPort(), e);
				continue;
			}
			ExecutorService ex;
			synchronized (this) {
				ex = executor;
			}
			if (ex == null) {
				closeQuietly(socket);
				return;
			}
			ex.execute(new Runnable() {
				public void run() {
					dispatch(socket);
				}
			});
		}
	}

	/**
	 * Reads what the connection asks for and hands it on.
	 */
	void dispatch(Socket socket) {
		try {
			socket.setTcpNoDelay(true);
			InputStream raw = socket.getInputStream();
			OnePortInputStream in = new OnePortInputStream(raw);
			if (isServiceRequest(in)) {
				DataInputStream din = new DataInputStream(in);
				byte opcode = din.readByte();
				byte[] len = new byte[2];
				din.readFully(len);
				int bodyLength;
				try {
					bodyLength = Integer.parseInt(new String(len), 16);
				} catch (NumberFormatException e) {
					bodyLength = -1;
				}
				if (bodyLength < 0)
					throw new IOException("invalid length of the service request");
				byte[] body = new byte[bodyLength];
				din.readFully(body);
				String id = new String(body);
				VirtualListener listener = opcode == OP_CON_REQ ? getListener(id) : null;
				OutputStream out = socket.getOutputStream();
				if (listener == null) {
					out.write(SOCKPASS_DEST_NOT_FOUND);
					out.flush();
					closeQuietly(socket);
					return;
				}
				out.write(SOCKPASS_SUCCESS);
				out.flush();
				listener.onSocket(socket);
				return;
			}
			List<ProtocolRecognizer> candidates;
			synchronized (this) {
				candidates = new ArrayList<ProtocolRecognizer>(recognizers);
			}
			for (ProtocolRecognizer r : candidates) {
				in.rewind();
				boolean accepted;
				try {
					accepted = r.accept(in);
				} catch (IOException e) {
					accepted = false;
				}
				if (accepted) {
					in.handOver();
					r.recognized(new OnePortSocket(socket, in));
					return;
				}
			}
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "no protocol for the connection from " + socket.getRemoteSocketAddress());
			closeQuietly(socket);
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "failed to dispatch the connection from " + socket.getRemoteSocketAddress(), e);
			closeQuietly(socket);
		}
	}

	/**
	 * Whether the connection starts with MAGIC; reads at most its length.
	 */
	private static boolean isServiceRequest(OnePortInputStream in) throws IOException {
		for (int i = 0; i < MAGIC.length; i++) {
			int b = in.read();
			if (b != (MAGIC[i] & 0xff))
				return false;
		}
		return true;
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignore) {
		}
	}
}
