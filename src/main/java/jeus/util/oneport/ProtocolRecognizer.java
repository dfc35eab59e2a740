package jeus.util.oneport;

import java.io.IOException;
import java.net.Socket;

/**
 * A protocol that the one port server hands connections to: accept reads the first bytes of a
 * connection and tells whether they are of this protocol, and recognized is given the connection
 * with those bytes to be read again. Recognizers are tried in their compareTo order.
 */
public interface ProtocolRecognizer extends Comparable {

	String getProtocol();

	boolean accept(OnePortInputStream inputStream) throws IOException;

	void recognized(Socket socket) throws IOException;
}
