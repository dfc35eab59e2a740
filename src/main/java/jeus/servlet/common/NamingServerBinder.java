/*
 * Binds or removes an object under a name through a new JNDI InitialContext on each call. The
 * finally block closes the context even when the operation throws, and the exception still reaches
 * the caller.
 */
package jeus.servlet.common;

import javax.naming.InitialContext;

/**
 * Rebind/unbind EngineServer into NamingServer.
 */
class NamingServerBinder {
	public NamingServerBinder() { 
	}

	public void rebind(String engineName, Object obj) throws Exception {
		InitialContext initCtx = new InitialContext();
		try {
			initCtx.rebind(engineName, obj);
		} finally {
			initCtx.close();
		}
	}

	public void unbind(String engineName) throws Exception {
		InitialContext initCtx = new InitialContext();
		try {
			initCtx.unbind(engineName);
		} finally {
			initCtx.close();
		}
	}
}
