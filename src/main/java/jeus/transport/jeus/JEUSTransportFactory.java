/*
 * Builds the server and client transports from a JEUSTransportConfig, rejecting config objects of
 * any other class.
 */
package jeus.transport.jeus;

import jeus.transport.Transport;
import jeus.transport.TransportConfig;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;

/**
 * Makes the request and reply transports between servers.
 */
public class JEUSTransportFactory extends TransportFactory {

	/**
	 * One eagerly created shared instance, returned on every getInstance call.
	 */
	private static final JEUSTransportFactory instance = new JEUSTransportFactory();

	public static JEUSTransportFactory getInstance() {
		return instance;
	}

	public TransportConfig createTransportConfig() {
		return new JEUSTransportConfig();
	}

	public TransportServer bind(TransportConfig config) throws TransportException {
		return new JEUSTransportServer(check(config));
	}

	public Transport connect(TransportConfig config) throws TransportException {
		return new JEUSClientTransport(check(config));
	}

	/**
	 * Configs from createTransportConfig pass this check. A plain TransportConfig or null fails
	 * instanceof and is refused with a TransportException.
	 */
	private static JEUSTransportConfig check(TransportConfig config) throws TransportException {
		if (!(config instanceof JEUSTransportConfig))
			throw new TransportException("not a JEUS transport config: " + config);
		return (JEUSTransportConfig) config;
	}
}
