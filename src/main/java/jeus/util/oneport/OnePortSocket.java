/*
 * Presents an accepted connection to a protocol handler as an ordinary Socket: getInputStream
 * hands out the stream given at construction, and every other overridden method forwards to the
 * wrapped socket. A Socket method not overridden here acts on the unconnected socket made by the
 * implicit super constructor, not on the accepted one. The recognizer code builds one of these per
 * connection and passes it on, so its streams and close all act on the same socket.
 */
package jeus.util.oneport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * A connection of the one port handed to a protocol: the bytes read to recognize the protocol are
 * read again from its input stream; everything else is the accepted socket's.
 */
class OnePortSocket extends Socket {

	/**
	 * The accepted connection; it owns the real streams, the options and the addresses.
	 */
	private final Socket socket;
	private final OnePortInputStream in;

	OnePortSocket(Socket socket, OnePortInputStream in) {
		this.socket = socket;
		this.in = in;
	}

	/**
	 * Returns the same stream on every call, never the socket's own, so a reader sees the
	 * recognition bytes before the rest of the data.
	 */
	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	/**
	 * Closing the accepted socket also closes its streams, so a handler needs no separate close of
	 * the streams it got.
	 */
	public void close() throws IOException {
		socket.close();
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	public int getPort() {
		return socket.getPort();
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public SocketAddress getRemoteSocketAddress() {
		return socket.getRemoteSocketAddress();
	}

	public SocketAddress getLocalSocketAddress() {
		return socket.getLocalSocketAddress();
	}

	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	public int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}

	public void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}

	public void setKeepAlive(boolean on) throws SocketException {
		socket.setKeepAlive(on);
	}

	public void setSoLinger(boolean on, int linger) throws SocketException {
		socket.setSoLinger(on, linger);
	}

	public void shutdownInput() throws IOException {
		socket.shutdownInput();
	}

	public void shutdownOutput() throws IOException {
		socket.shutdownOutput();
	}

	public String toString() {
		return socket.toString();
	}
}
