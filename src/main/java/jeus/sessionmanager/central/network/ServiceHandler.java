package jeus.sessionmanager.central.network;

/**
 * The session packet handler of the central session server, for the acceptor of this package.
 */
public class ServiceHandler extends jeus.sessionserver.central.network.ServiceHandler {
	private SessionServerAcceptor acceptor;

	public ServiceHandler(SessionServerAcceptor acceptor) {
		super(null);
		this.acceptor = acceptor;
	}

	protected void removeHandler(String handlerId) {
		SessionServerAcceptor a = acceptor;
		if (a != null)
			a.removeHandler(handlerId);
	}

	public void destroy() {
		super.destroy();
		acceptor = null;
	}
}
