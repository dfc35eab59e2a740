package jeus.util.net;

/**
 * Is told when the socket dispatcher of the base port fails, and has JeusSocketDispatcher build
 * a new one with the same listeners.
 */
public class JeusSocketDispatcherListener {

	public void dispatcherFailed(Throwable cause, SocketDispatcher dispatcher) {
		JeusSocketDispatcher.failover(cause, dispatcher);
	}
}
