package jeus.net;

import java.io.IOException;

/**
 * The listener of an accepted connection, which decides whether to allow it: connectionAllowed
 * answers the connect by writing packet (with its data set) to the stream, or destroys the stream.
 */
public interface AcceptorConnectionListener extends ConnectionListener {

	void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData)
			throws IOException;
}
