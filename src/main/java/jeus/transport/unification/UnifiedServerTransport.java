package jeus.transport.unification;

import java.io.InputStream;
import java.net.Socket;

import jeus.io.handler.StreamHandler;
import jeus.util.oneport.OnePortInputStream;

/**
 * A connection of a listener while its protocol is being recognized: its input is read again
 * from the first byte after rewind.
 */
public class UnifiedServerTransport {

	private final OnePortInputStream in;
	private Socket socket;

	public UnifiedServerTransport(OnePortInputStream in) {
		this.in = in;
	}

	public InputStream getInputStream() {
		return in;
	}

	public void rewind() {
		in.rewind();
	}

	public Socket getSocket() {
		return socket;
	}

	void setSocket(Socket socket) {
		this.socket = socket;
	}

	/**
	 * The connection of the I/O layer the transport already runs on; a listener hands its
	 * services plain (or SSL) sockets, so there is none.
	 */
	public StreamHandler getStreamHandler() {
		return null;
	}
}
