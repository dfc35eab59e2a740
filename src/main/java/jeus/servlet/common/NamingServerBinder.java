package jeus.servlet.common;

import javax.naming.InitialContext;

/**
 * Rebind/unbind EngineServer into NamingServer.
 */
class NamingServerBinder {
	public NamingServerBinder() { 
	}

	/**
	 * Each call builds a new InitialContext from the default environment. An existing binding
	 * under engineName is replaced.
	 */
	public void rebind(String engineName, Object obj) throws Exception {
		InitialContext initCtx = new InitialContext();
		initCtx.rebind(engineName, obj);
	}

	public void unbind(String engineName) throws Exception {
		InitialContext initCtx = new InitialContext();
		initCtx.unbind(engineName);
	}
}
