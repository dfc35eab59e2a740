/*
 * Base for connectors that take incoming connections through their own Acceptor. The acceptor is
 * made at construction unless declined, and starts after the base export with the connector's
 * name, address, port, handler creator and backlog. It is destroyed before the base unexport.
 * getServerSocketPort reports the acceptor's port, or -1 when there is none.
 */
package jeus.servlet.connector;

import java.io.IOException;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;

/**
 * <p>
 * PassiveWebConnector is servlet protocol engine implementation base.
 * <p>
 * PassiveWebConnector creates Acceptor for accepting connections from web server.
 */
public abstract class PassiveWebConnector extends WebConnector {
    protected Acceptor acceptor;

    public PassiveWebConnector(ContextGroup cp, ConnectionDescriptor aDesc) throws WebConnectorException {
        this(cp, aDesc, true);
    }

    public PassiveWebConnector(ContextGroup cp, ConnectionDescriptor aDesc, boolean createAcceptor) throws WebConnectorException {
        super(cp, aDesc);
        if (createAcceptor && acceptor == null) {
            // The acceptor is created only once, with SSL decided by the descriptor's secure flag.
            acceptor = new Acceptor(this, jeusSelector, aDesc.isEnableSecure());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void export() throws IOException {
        // The base export runs before the acceptor starts, so connections arrive only after it
        // completes.
        super.export();

        if (acceptor != null) {
            acceptor.init(new StringBuffer().append(name).append("-Acceptor").toString(), ip, port, webContentHandlerCreator,
                    getConnectionDescriptor().getBacklog());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void unexport() {
        // The acceptor stops before the base unexport and is nulled, so getServerSocketPort then
        // reports -1.
        if (acceptor != null) {
            acceptor.destroy();
            acceptor = null;
        }

        super.unexport();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    // Retrieves the server socket port of the connector, which is listening.
    public int getServerSocketPort() {
        if (acceptor != null)
            return acceptor.getServerSocketPort();
        else
            return -1;
    }
	/**
	 * {@inheritDoc}
	 */
	protected boolean hasOwnAcceptor() {
		return true;
	}
}
