package jeus.net;

import java.io.IOException;

/**
 * An AcceptorConnectionListener that allows every connection and ignores what it is not
 * overridden for.
 */
public abstract class AcceptorConnectionListenerSupport extends ConnectionListenerSupport implements AcceptorConnectionListener {

	public void connectionAllowed(SocketStream sockStream, NetworkControlPacket packet, int connectionType, Object piggybackedData)
			throws IOException {
		sockStream.write(packet);
	}
}
