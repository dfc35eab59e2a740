/*
 * A listener that hands each accepted socket, together with its configured port, to an NBBuffer
 * instead of serving it locally.
 */
package jeus.util.net;

import java.io.IOException;
import java.net.Socket;

public class SocketEventSender implements VirtualListener {
	private NBBuffer buffer;
	private String id;
	private int port;
	
	public SocketEventSender(NBBuffer buffer, String id, int port) throws IOException {
		this.buffer = buffer;
		this.id = id;
		this.port = port;
		// The buffer is configured once, at construction, before any socket is sent through it.
		this.buffer.setPersistent(true);
		this.buffer.setTransceiver();
	}
	
	public String getId() { return id; }

	public int getPort() {
		return port;
	}
	
	NBBuffer getBuffer() { return buffer; }

    /**
     * To handle the <code>socket</code> connection.
     * @param socket Socket connection
     */
	public void onSocket(Socket socket) throws IOException {
            // No status byte reaches the client before this, because Dispatcher skips that byte
            // for this class.
            buffer.sendSocket(socket, port);
	}
}
