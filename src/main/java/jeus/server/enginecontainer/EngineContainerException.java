package jeus.server.enginecontainer;

import jeus.util.JeusException;

/**
 * Failure of an engine container: starting, stopping or restarting it or one of its engines.
 */
public class EngineContainerException extends JeusException {

	public EngineContainerException(String s, Throwable t) {
		super(s, t);
	}

	public EngineContainerException(int msgID, Object arg, Throwable t) {
		super(msgID, arg, t);
	}

	public EngineContainerException(int msgID, Throwable t) {
		super(msgID, t);
	}

	public EngineContainerException(int msgID) {
		super(msgID);
	}

	public EngineContainerException(int msgID, Object arg) {
		super(msgID, arg);
	}
}
