package jeus.net;

import java.net.Socket;

/**
 * Makes the listener of each connection of an endpoint; socketID is the other side's.
 */
public interface ConnectionListenerFactory {

	ConnectionListener createConnectionListener(Socket socket, SocketID socketID);
}
