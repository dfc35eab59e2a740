package jeus.transport.unification.virtual;

import jeus.transport.TransportException;

/**
 * A service of a listener: the connections that ask for its id, or one of its aliases, come to
 * onTransport.
 */
public interface VirtualTransportListener {

	String getId();

	String[] getAliases();

	String getExposeName();

	boolean isActive();

	void onTransport(VirtualServerTransport transport) throws TransportException;

	void processException();
}
