package jeus.net;

/**
 * Is told when an endpoint that Endpoint.registerWatchSocketStream watches can be reached again.
 */
public interface SocketStreamResurrectListener {

	void socketStreamResurrected(SocketID socketID, SocketStream sockStream);
}
