package jeus.transport;

import java.net.SocketAddress;

/**
 * Is given what the connections of a transport server receive: one-way messages, and requests,
 * whose reply it returns.
 */
public interface TransportAcceptListener {

	void onewayReceived(Object message, SocketAddress from);

	Object requestReceived(Object request, SocketAddress from) throws Exception;
}
