package jeus.ejb.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * The RMI socket factory of the server processes: sockets without Nagle's delay, and server
 * sockets bound to the process's listen address when one is given (all addresses otherwise).
 */
public class EJBRMISocketFactory extends RMISocketFactory {
	private final InetAddress bindAddress;

	public EJBRMISocketFactory() {
		this(null);
	}

	public EJBRMISocketFactory(InetAddress bindAddress) {
		this.bindAddress = bindAddress;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		return socket;
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		if (bindAddress == null || bindAddress.isAnyLocalAddress())
			return new ServerSocket(port);
		return new ServerSocket(port, 50, bindAddress);
	}

	public int hashCode() {
		return bindAddress == null ? 0 : bindAddress.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof EJBRMISocketFactory))
			return false;
		InetAddress other = ((EJBRMISocketFactory) obj).bindAddress;
		return bindAddress == null ? other == null : bindAddress.equals(other);
	}
}
