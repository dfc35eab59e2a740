package jeus.util.nio;

import java.net.Socket;

/**
 * An SSL socket together with the plain socket it runs over; a SelectSet watches the plain one.
 */
public class SSLSocketWrapper {

	private final Socket sslSocket;
	private final Socket underlyingSocket;

	public SSLSocketWrapper(Socket sslSocket, Socket underlyingSocket) {
		this.sslSocket = sslSocket;
		this.underlyingSocket = underlyingSocket;
	}

	public Socket getSSLSocket() {
		return sslSocket;
	}

	public Socket getUnderlyingSocket() {
		return underlyingSocket;
	}
}
