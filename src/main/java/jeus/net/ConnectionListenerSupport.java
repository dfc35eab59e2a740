package jeus.net;

/**
 * A ConnectionListener that ignores what it is not overridden for.
 */
public abstract class ConnectionListenerSupport implements ConnectionListener {

	public void receiveMessage(Object message, SocketStream sockStream, Object controlInfo) throws Exception {
	}

	public void connectionClosed(Exception exception, SocketStream sockStream) {
	}
}
