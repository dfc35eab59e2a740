package jeus.transport;

import jeus.transport.jeus.JEUSTransportFactory;
import jeus.transport.unification.UnifiedTransportFactory;

/**
 * Makes the transports of a kind: "unification" (the listeners that many services share) and
 * "jeus" (request and reply between servers).
 */
public abstract class TransportFactory {

	public static TransportFactory getTransportFactory(String kind) throws TransportException {
		if ("unification".equals(kind))
			return UnifiedTransportFactory.getInstance();
		if ("jeus".equals(kind))
			return JEUSTransportFactory.getInstance();
		throw new TransportException("no transport of the kind " + kind);
	}

	public abstract TransportConfig createTransportConfig();

	/**
	 * A server of config, which takes connections once started.
	 */
	public abstract TransportServer bind(TransportConfig config) throws TransportException;

	/**
	 * A connection to the server of config, which connects once started.
	 */
	public abstract Transport connect(TransportConfig config) throws TransportException;
}
