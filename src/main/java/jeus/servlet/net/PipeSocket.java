/*
 * Socket subclass that carries traffic over a local pipe through a PipeSocketImpl instead of TCP.
 * The public constructors build the pipe path and connect immediately. The package-private one
 * wraps a connection already accepted by PipeSocketImpl.accept. Streams, close, SO_TIMEOUT and
 * send buffer size go to the impl. TCP-only options are accepted and ignored, with fixed values
 * reported back. hthno marks WebToB sockets when it is zero or more and other sockets with -1;
 * only toString reads it.
 */
package jeus.servlet.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOptions;

import jeus.util.JeusProperties;

/**
 * This class somewhat minimally replicates the interface of java.net.Socket
 * for connection-oriented pipes.
 */
public class PipeSocket extends Socket {

	private PipeSocketImpl impl;
	private String path;
	private int port;
	private int hthno;

	/**
	 * Byte order is asked of the native library once, at class load.
	 */
	public static boolean BIG_ENDIAN = PipeSocketImpl.isBigEndian();

	/**
	 * Create a PipeSocket for JEUS Server.
	 *
	 * @param path path
	 * @param port port
	 * @throws java.io.IOException
	 */
	public PipeSocket(String path, int port) throws IOException {
		// A separator is added so the port becomes the pipe's file name: "/jeus/path" with port
		// 9736 gives "/jeus/path/9736".
		if (!path.endsWith(File.separator)) {
            path = new StringBuffer().append(path).append(File.separator).toString();
		}
		this.path = path;
		this.port = port;
		this.hthno = -1; // 음수면 웹투비를 위한 소켓이 아니라는 의미이다.
		impl = new PipeSocketImpl((new StringBuffer().append(path).append(Integer.toString(port)).toString()));
		impl.connect();
	}

	/**
	 * Create a PipeSocket for the given path.
	 *
	 * @param path path
	 * @throws java.io.IOException
	 */
	public PipeSocket(String path) throws IOException {
		if (!path.endsWith(File.separator)) {
            path = new StringBuffer().append(path).append(File.separator).toString();
		}
		this.path = path;
		this.port = -1;
		this.hthno = -1; // 음수면 웹투비를 위한 소켓이 아니라는 의미이다.
		// Here the pipe is the directory-style path itself, and port is reported as -1.
		impl = new PipeSocketImpl((path));
		impl.connect();
	}

	/**
	 * Create a PipeSocket for WebToB.
	 *
	 * @param path  path
	 * @param port  포트번호
	 * @param hthno HTH 번호
	 * @throws java.io.IOException
	 */
	public PipeSocket(String path, int port, int hthno) throws IOException {
		// The path is used unchanged as the full pipe file. JeusSocket passes the directory plus a
		// formatted HTH name, for example "hthd005" for hthno 5.
		this.path = path;
		this.port = port;
		this.hthno = hthno; // WebToB와의 소켓이므로 HTH번호를 가진다.
		impl = new PipeSocketImpl((path));
		impl.connect();
	}

	/**
	 * port is not assigned here, so an accepted socket reports port 0.
	 */
	PipeSocket(String path, PipeSocketImpl impl) {
		// Called by PipeSocketImpl.accept()
		this.hthno = -1;
		this.path = path;
		this.impl = impl;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Both ends of a pipe are on this host, so remote and local addresses are the local address,
	 * or null if it cannot be found.
	 */
	public InetAddress getInetAddress() {
		try {
			return JeusProperties.getLocalInetAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public InetAddress getLocalAddress() {
		try {
			return JeusProperties.getLocalInetAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public int getPort() {
		return port;
	}

	public int getLocalPort() {
		return port;
	}

	public InputStream getInputStream() throws IOException {
		return impl.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return impl.getOutputStream();
	}

	/**
	 * For pipes, the timeout is only stored in the impl and is not passed to the native layer.
	 */
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
	}

	public synchronized int getSoTimeout() throws SocketException {
		Object o = impl.getOption(SocketOptions.SO_TIMEOUT);
		/* extra type safety */
		if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else {
			// Any non-Integer option value is reported as a timeout of 0.
			return 0;
		}
	}

	public synchronized void setSendBufferSize(int size) throws SocketException {
		// Zero is rejected as well as negative sizes.
		if (size <= 0) {
			throw new IllegalArgumentException("negative send size");
		}
		impl.setOption(SocketOptions.SO_SNDBUF, new Integer(size));
	}

	public synchronized int getSendBufferSize() throws SocketException {
		int result = 0;
		Object o = impl.getOption(SocketOptions.SO_SNDBUF);
		if (o instanceof Integer) {
			result = ((Integer) o).intValue();
		}
		return result;
	}

	public synchronized void setReceiveBufferSize(int size)
			throws SocketException {
		if (size <= 0) {
			throw new IllegalArgumentException("invalid receive size");
		}
		impl.setOption(SocketOptions.SO_RCVBUF, new Integer(size));
	}

	public synchronized int getReceiveBufferSize() throws SocketException {
		int result = 0;
		Object o = impl.getOption(SocketOptions.SO_RCVBUF);
		if (o instanceof Integer) {
			result = ((Integer) o).intValue();
		}
		return result;
	}

	/**
	 * Pipes have no TCP settings, so this and the linger and keep-alive setters do nothing.
	 */
	public void setTcpNoDelay(boolean on) {
		// Nothing
	}

	public boolean getTcpNoDelay() {
		return false;
	}

	public void setSoLinger(boolean on, int val) {
		// Nothing
	}

	public int getSoLinger() {
		return -1;
	}

	public boolean getKeepAlive() throws SocketException {
		return false;
	}

	public void setKeepAlive(boolean on) throws SocketException {
		// Nothing
	}

	public synchronized void close() throws IOException {
		impl.close();
	}

	public String toString() {
		// For example, hthno 5, port 9999 and fd 12 give "unix(hth-5:9999:12)"; a non-WebToB
		// socket gives "unix(9999:12)", and fd reads -1 when the impl has no descriptor.
		if (hthno >= 0) {
			return new StringBuffer().append("unix(hth-").append(hthno).append(":").
                    append(port).append(":").append(impl.getFileDescriptor()).
                    append(")").toString();
		} else {
			return new StringBuffer().append("unix(").append(port).
                    append(":").append(impl.getFileDescriptor()).append(")").toString();
		}
	}
}
