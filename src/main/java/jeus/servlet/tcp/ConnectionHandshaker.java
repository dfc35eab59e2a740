package jeus.servlet.tcp;

import java.net.Socket;

/**
 * Checks a newly accepted connection of a TCP listener before requests are read from it, for
 * example by exchanging an application defined greeting. A connection that fails is closed.
 */
public interface ConnectionHandshaker {
	/**
	 * @return true when the connection may be used
	 */
	boolean doHandshake(Socket socket);
}
