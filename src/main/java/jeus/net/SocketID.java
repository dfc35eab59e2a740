package jeus.net;

/**
 * Where an endpoint can be reached: its host and base port, and the virtual id of its service on
 * that port (null when the endpoint listens on the base port by itself); plus the kind of
 * connection it makes. A client-only endpoint has a base port below 0 (NoListenID).
 */
public interface SocketID {

	String getHost();

	int getBasePort();

	String getVirtualID();

	/**
	 * Whether this side, rather than other, is to open the connection between the two, so that
	 * two endpoints that know each other connect once.
	 */
	boolean needConnect(SocketID other);

	int getConnectionType();

	void setConnectionType(int type);

	void setNotConnectable();

	boolean isNotConnectable();
}
