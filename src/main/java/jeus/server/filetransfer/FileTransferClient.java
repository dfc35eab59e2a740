/*
 * Opens and keeps one socket to another server's file transfer service and frames the requests
 * that subclasses send on it. connect logs in once: it writes a magic number and the
 * length-prefixed serialized subject, and it needs an int 0 back. Each request is then an opcode
 * and its fields, after which checkAuthorization reads the server's int answer. Subclasses hold
 * operationLock around each exchange and call connect or checkConnection first. On any IOException
 * they call close, which resets the state and calls closed so that the subclass can drop the
 * instance.
 */
package jeus.server.filetransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import jeus.io.protocol.ssl.SSLConfig;
import jeus.net.SocketProxy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContext;
import jeus.server.filetransfer.operation.FileTransferOPcode;
import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.net.NetworkConstants;

/**
 * The client side of a file transfer connection to another server: the login (magic number and
 * the serialized subject, answered with an int), the opcodes and the authorization answer of each,
 * and the file data.
 */
public abstract class FileTransferClient {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.filetransfer");

	private static final int MAGIC_NUMBER = 973630;
	/**
	 * Answer timeout of 60000 ms; after each awaited answer the timeout is set back to 0, meaning
	 * no limit.
	 */
	protected static final int TIMEOUT = 60 * 1000;
	/**
	 * 64 * 4096 = 262144 bytes per read when copying file data.
	 */
	protected static final int BUFFER_SIZE = 64 * 4096;

	protected final HostInfo hostInfo;
	protected final Subject subject;
	/**
	 * Subclasses hold this across a whole exchange, while connect and close also synchronize on
	 * the instance itself.
	 */
	protected final ReentrantLock operationLock = new ReentrantLock();
	protected Socket socket;
	protected DataInputStream input;
	protected DataOutputStream output;
	protected boolean connected;
	/**
	 * True when the host resolves to this machine's address or a loopback one; FileSynchronizer
	 * then lets the other side copy files directly instead of streaming them.
	 */
	protected boolean isSameMachine;

	protected FileTransferClient(HostInfo hostInfo, Subject subject) {
		this.hostInfo = hostInfo;
		// A null subject falls back to the caller's current subject at construction time.
		this.subject = subject == null ? SecurityCommonService.getCurrentSubject() : subject;
	}

	/** The id of the service on the other server's listener. */
	protected String getServiceId() {
		return FileTransfer.FILE_TRANSFER_ID;
	}

	/** Called when the connection is closed (so that the instance is not used again). */
	protected abstract void closed();

	protected synchronized void connect() throws IOException {
		// Calling this on an open connection does nothing.
		if (connected)
			return;
		InetAddress requested = NetworkConstants.getByName(hostInfo.getHostname());
		isSameMachine = NetworkConstants.LOCAL_INETADDRESS.equals(requested) || requested.isLoopbackAddress();
		// outside a server (a tool's JVM) there is no server context: the system's SSL settings
		SSLConfig sslConfig;
		ServerContext serverContext = JeusEnvironment.currentServerContext();
		if (serverContext == null) {
			sslConfig = SSLConfig.createWithSystemProperties();
		} else {
			sslConfig = serverContext.getSSLConfig();
			if (sslConfig != null) {
				// Client mode is set on the clone, not on the object the server context returned.
				sslConfig = (SSLConfig) sslConfig.clone();
				sslConfig.setUseClientMode(true);
			}
		}
		try {
			SSLContext sslContext = sslConfig == null ? null : sslConfig.getSSLContext();
			socket = SocketProxy.getConnection(hostInfo.getHostname(), hostInfo.getPort(), getServiceId(), 10 * 1000, false,
					sslContext);
			input = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 8192));
			output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 8192));
			output.writeInt(MAGIC_NUMBER);
			SecurityCommonService.setDefaultSecurityClient(hostInfo.composeServerAddress());
			// If the constructor found no current subject either, the current subject's serialized
			// form is taken now.
			byte[] serialized = subject == null ? SecurityCommonService.getCurrentSubjectSerialized() : subject.serialize();
			output.writeInt(serialized.length);
			output.write(serialized);
			output.flush();
			socket.setSoTimeout(TIMEOUT);
			// Any non-zero reply is a failed login, and the catch below closes the socket before
			// the exception propagates.
			if (input.readInt() != 0)
				throw new IOException("failed to authenticate to " + hostInfo);
			socket.setSoTimeout(0);
		} catch (IOException e) {
			close();
			throw e;
		} catch (Exception e) {
			close();
			throw new IOException(e);
		}
		// Set only after the login answer, so a failed attempt leaves the next call to connect
		// from scratch.
		connected = true;
	}

	/** Connects, or checks the connection with a ping and connects again if it is broken. */
	protected void checkConnection() throws IOException {
		// An open connection is probed with PING; if the probe fails, the connection is closed and
		// the code falls through to a fresh connect.
		if (connected) {
			try {
				sendOpcode(FileTransferOPcode.PING);
				checkAuthorization();
				return;
			} catch (IOException e) {
				close();
			}
		}
		connect();
	}

	protected void sendOpcode(FileTransferOPcode opcode) throws IOException {
		output.writeInt(opcode.getOpCode());
		output.flush();
	}

	protected void checkAuthorization() throws IOException {
		// The answer is awaited under the timeout, and the finally clears the timeout even when
		// the read fails.
		socket.setSoTimeout(TIMEOUT);
		try {
			if (input.readInt() != 0)
				throw new IOException("not authorized on " + hostInfo);
		} finally {
			socket.setSoTimeout(0);
		}
	}

	/** Reads size bytes of file data into the file (through a temporary file beside it). */
	protected void receiveFile(File file, int size, long lastModified) throws IOException {
		// Missing parent directories are created so that a file can be received into a new
		// subdirectory.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		// Data goes to the name plus ".transfer" first, so a broken transfer leaves the real file
		// untouched.
		File temp = new File(parent, file.getName() + ".transfer");
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			// Exactly size bytes are read so that the next answer on the stream stays aligned; an
			// early end of stream is an error.
			int remaining = size;
			while (remaining > 0) {
				int read = input.read(buffer, 0, Math.min(buffer.length, remaining));
				if (read < 0)
					throw new IOException("unexpected end of the data of " + file);
				out.write(buffer, 0, read);
				remaining -= read;
			}
		} finally {
			out.close();
		}
		// The old file is deleted first because File.renameTo can fail when the target exists.
		if (file.exists() && !file.delete())
			throw new IOException("can not replace " + file);
		if (!temp.renameTo(file))
			throw new IOException("can not write " + file);
		// A time of 0 or less leaves the file with the time of the write.
		if (lastModified > 0)
			file.setLastModified(lastModified);
	}

	public void disconnect() throws IOException {
		try {
			// DISCONNECT is sent only on a live connection, but the socket is closed either way.
			if (connected)
				sendOpcode(FileTransferOPcode.DISCONNECT);
		} finally {
			close();
		}
	}

	/**
	 * Can run more than once: a null socket is skipped, but connected is cleared and closed() runs
	 * each time.
	 */
	protected synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			socket = null;
		}
		connected = false;
		closed();
	}
}
