package jeus.util.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Exposes an id and port, and takes sockets through onSocket.
 */
public interface VirtualListener {
	public String getId();
	/** The numeric virtual port the listener also answers to, or -1 when it has none. */
	public default int getPort() { return -1; }
	public void   onSocket(Socket socket) throws IOException;
}
