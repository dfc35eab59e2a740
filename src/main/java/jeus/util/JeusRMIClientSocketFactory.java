package jeus.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Client sockets for the RMI calls to a server object, with a read timeout (milliseconds, 0 for
 * none) so that a call to a hung process ends.
 */
public class JeusRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {
	private static final long serialVersionUID = 1L;

	private final int timeout;

	public JeusRMIClientSocketFactory(int timeout) {
		this.timeout = timeout;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = new Socket(host, port);
		if (timeout > 0)
			socket.setSoTimeout(timeout);
		return socket;
	}

	public boolean equals(Object o) {
		return o instanceof JeusRMIClientSocketFactory && ((JeusRMIClientSocketFactory) o).timeout == timeout;
	}

	public int hashCode() {
		return timeout;
	}
}
