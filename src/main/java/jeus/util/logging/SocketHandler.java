package jeus.util.logging;

import java.net.Socket;
import java.util.Map;

/**
 * Sends the formatted records over a TCP connection to "address":"port", opened when the
 * properties are set. Closing the handler closes the connection.
 */
public class SocketHandler extends StreamHandler {

	private String address;
	private int port;
	private Socket socket;

	public synchronized void setProperty(Map propertyMap) throws Exception {
		super.setProperty(propertyMap);
		address = (String) propertyMap.get("address");
		port = intValue(propertyMap.get("port"), port);
		close();
		socket = new Socket(address, port);
		setOutputStream(socket.getOutputStream(), 0);
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public synchronized void close() throws SecurityException {
		flushAndClose();
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// already closed by the peer
			}
			socket = null;
		}
	}
}
