/*
 * A web connector that owns its acceptor: it is built in the constructor, bound to the inherited
 * name, ip and port by export, and destroyed in unexport before the superclass cleans up.
 */
package jeus.servlet.connector;

import java.io.IOException;

import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;

/**
 * WebConnector that accepts its connections through its own Connector.
 */
public abstract class ActiveWebConnector extends WebConnector {

	private Connector connector;

	public ActiveWebConnector (ContextGroup contextGroup, ConnectionDescriptor connDesc, String postFix)
			throws WebConnectorException {
		super(contextGroup, connDesc, postFix);
		
		if (connector == null)
			connector = new Connector (this, jeusSelector, connDesc.isEnableSecure()); 
	}


	protected void export() throws IOException {
		super.export();
		
		// The acceptor thread is named after the connector with "-Acceptor" appended.
		if(connector != null)
			connector.init("" + name + "-Acceptor", ip , port, webContentHandlerCreator);
	}

	protected void unexport() {
		// The acceptor is destroyed and cleared before super.unexport runs.
		if(connector != null) {
			connector.destroy();
			connector = null;
		}
		
		super.unexport();
	}
	
	
	public int getServerSocketPort(){
		if (connector != null) {
			return connector.getServerSocketPort();
		}
		// Returns -1 once unexport has cleared the acceptor.
		return -1;
	}

	
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean hasOwnAcceptor() {
		return true;
	}
}
