package jeus.transport.unification;

import jeus.transport.Transport;
import jeus.transport.TransportConfig;
import jeus.transport.TransportException;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;

/**
 * Makes the listeners that many services share.
 */
public class UnifiedTransportFactory extends TransportFactory {

	private static final UnifiedTransportFactory instance = new UnifiedTransportFactory();

	public static UnifiedTransportFactory getInstance() {
		return instance;
	}

	public TransportConfig createTransportConfig() {
		return new UnifiedTransportConfig();
	}

	public TransportServer bind(TransportConfig config) throws TransportException {
		if (!(config instanceof UnifiedTransportConfig))
			throw new TransportException("not a unified transport config: " + config);
		return new UnifiedTransportServer((UnifiedTransportConfig) config);
	}

	/**
	 * A client connects to a service of a listener with jeus.net.SocketProxy; there is no
	 * transport object for it.
	 */
	public Transport connect(TransportConfig config) throws TransportException {
		throw new TransportException("a unified transport is connected to with jeus.net.SocketProxy");
	}
}
