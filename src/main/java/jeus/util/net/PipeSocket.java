/*
 * Presents a local pipe endpoint, named by a filesystem-style path, through the java.net.Socket
 * API so that socket-based callers can use it. Every stream, option and close call is forwarded to
 * a single PipeSocketImpl that holds the native descriptor; the Socket superclass state is not
 * used for I/O. A constructor either builds a fresh impl and optionally connects it, or wraps an
 * impl handed over, as PipeSocketImpl.accept does. TCP_NODELAY, SO_LINGER and keep-alive are
 * accepted and ignored, and their getters return fixed values.
 */
package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOptions;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

public class PipeSocket extends Socket {
	private PipeSocketImpl impl;
	private String path;
	private int port;
	private int localport;
	/**
	 * Byte order of the native platform, read once through the native call when the class loads.
	 */
	public static boolean BIG_ENDIAN = PipeSocketImpl.isBigEndian();

	public PipeSocket(String path) throws IOException {
		this(path, false, true);
	}
	/**
	 * Shares the other socket's impl instead of opening a new descriptor, so closing either socket
	 * closes both; localport is not copied and keeps its default of 0.
	 */
	protected PipeSocket(PipeSocket sock) {
		impl = sock.impl;
		path = sock.path;
		port = sock.port;
	}
	public PipeSocket(String path, boolean relativeToJeus, boolean doConnect) throws IOException {
		// When relativeToJeus is set, path is a name appended to JeusNetUtil.jeusPipePath; the
		// int-port constructor relies on this.
		if(relativeToJeus)
			path = JeusNetUtil.jeusPipePath + path;
		this.path = path;
		// -1 in port and localport marks them as unknown until they are set.
		this.port = -1;
		this.localport = -1;
		createImpl(this.path, doConnect);
	}
	public PipeSocket(String path, int port) throws IOException {
		this.path = path;
		this.port = port;
		this.localport = -1;
		createImpl(this.path, true);
	}
	public PipeSocket(int port, boolean doConnect) throws IOException {
		// Port 8888 becomes the relative path "8888"; the chained constructor sets port to -1, so
		// port is assigned again afterwards.
		this(port + "", true, doConnect);
		this.port = port;
	}
	/**
	 * Wraps an existing impl without connecting it; port keeps its default of 0 here.
	 */
	public PipeSocket(String path, PipeSocketImpl impl) {
		this.localport = -1;
		this.path = path;
		this.impl = impl;
	}
	/**
	 * The new impl starts with descriptor -1; connect replaces it or throws IOException.
	 */
	protected void createImpl(String path, boolean doConnect) throws IOException {
		impl = new PipeSocketImpl(path);
		if(doConnect)
			impl.connect();
	}
	protected PipeSocketImpl getImpl() {
		return impl;
	}
	public String getPath() {
		return path;
	}
	/**
	 * Both addresses report the local host from JeusProperties, since a pipe has no remote host; a
	 * lookup failure returns null.
	 */
	public InetAddress getInetAddress() {
		try {
			return JeusProperties.getLocalInetAddress();
		} catch(Exception e) {
			return null;
		}
	}
	public InetAddress getLocalAddress() {
		try {
			return JeusProperties.getLocalInetAddress();
		} catch(Exception e) {
			return null;
		}
	}
	public int getPort() {
		return port;
	}
	public int getLocalPort() {
		return localport;
	}
	public void setLocalPort(int lp) {
		localport = lp;
	}
	public InputStream getInputStream() throws IOException {
		return impl.getInputStream();
	}
	public OutputStream getOutputStream() throws IOException {
		return impl.getOutputStream();
	}
	/**
	 * The timeout is kept in the impl as a plain value and is not passed to the native layer here.
	 */
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		impl.setOption(SocketOptions.SO_TIMEOUT, new Integer(timeout));
	}
	public synchronized int getSoTimeout() throws SocketException {
		Object o = impl.getOption(SocketOptions.SO_TIMEOUT);
		if(o instanceof Integer)
			return ((Integer)o).intValue();
		return 0;
	}
	/**
	 * Sizes of zero or less are rejected before they reach the impl.
	 */
	public synchronized void setSendBufferSize(int size) throws SocketException {
		if(size <= 0)
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(15027, String.valueOf(size)));
		impl.setOption(SocketOptions.SO_SNDBUF, new Integer(size));
	}
	public synchronized int getSendBufferSize() throws SocketException {
		int result = 0;
		Object o = impl.getOption(SocketOptions.SO_SNDBUF);
		if(o instanceof Integer)
			result = ((Integer)o).intValue();
		return result;
	}
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		if(size <= 0)
			throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(15027, String.valueOf(size)));
		// PipeSocketImpl.setOption handles only SO_SNDBUF and SO_TIMEOUT, so this call ends in its
		// SocketException.
		impl.setOption(SocketOptions.SO_RCVBUF, new Integer(size));
	}
	public synchronized int getReceiveBufferSize() throws SocketException {
		int result = 0;
		Object o = impl.getOption(SocketOptions.SO_RCVBUF);
		if(o instanceof Integer)
			result = ((Integer)o).intValue();
		return result;
	}
	public void setTcpNoDelay(boolean on) {
		// NOT SUPPORTED
	}
	public boolean getTcpNoDelay() {
		return false;
	}
	public void setSoLinger(boolean on, int val) {
		// NOT SUPPORTED
	}
	public int getSoLinger() {
		return -1;
	}
	public boolean getKeepAlive() throws SocketException {
		return false;
	}
	public void setKeepAlive(boolean on) throws SocketException {
		// NOT SUPPORTED
	}
	/**
	 * A second close is harmless, because PipeSocketImpl.close does nothing once its descriptor is
	 * gone.
	 */
	public synchronized void close() throws IOException {
		impl.close();
	}
	public int getfd() {
		// impl is null only when the wrapping constructor was given null.
		if(impl == null)
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(15028));
		return impl.getFileDescriptor();
	}
	public String toString() {
		// After close the impl reports descriptor -1, so a closed socket on port 8888 prints
		// unix(8888:-1).
		return "unix(" + port + ":" + impl.getFileDescriptor() + ")";
	}
}
