/*
 * Passes network events for one connection to its SessionTransceiver: a closed connection shuts
 * the transceiver down, and each received message goes to its receive handler.
 */
package jeus.sessionserver.central.deprecated;

import jeus.net.ConnectionListenerSupport;
import jeus.net.SocketStream;

public class SessionManagerConnectionListener extends ConnectionListenerSupport {
	private SessionTransceiver sessionTransceiver = null;

	public SessionManagerConnectionListener(SessionTransceiver sessionTransceiver) {
		this.sessionTransceiver = sessionTransceiver;
	}

	/**
	 * The exception may be null; it is handed to every pending session as its failure cause.
	 */
	public void connectionClosed(Exception exception, SocketStream socketStream) {
		sessionTransceiver.internalClose(exception);
	}

	public void receiveMessage(Object obj, SocketStream sockStream,
							   Object controlInfo) {
		sessionTransceiver.handleReceiveMessage(obj);
	}

	public void runDelegatedTask(Runnable messageProcessor,
			boolean isControlPacket, boolean isReplyPacket, Object message) {
		// run the task directly in the calling thread
		messageProcessor.run();
	}
}
