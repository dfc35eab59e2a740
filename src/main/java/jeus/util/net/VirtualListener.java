package jeus.util.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Exposes an id and port, and takes sockets through onSocket.
 */
public interface VirtualListener {
	public String getId();
	public int    getPort();
	public void   onSocket(Socket socket) throws IOException;
}
