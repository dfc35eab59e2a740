package jeus.io;

import java.net.Socket;

/**
 * Is given each socket an Acceptor accepts.
 */
public interface SocketListener {

	void onSocket(Socket socket);
}
