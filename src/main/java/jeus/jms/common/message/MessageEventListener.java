package jeus.jms.common.message;

import jeus.jms.server.message.ServerMessage;

/**
 * Receives the MessageEvent codes for a server-side message.
 */
public interface MessageEventListener {
	/** call back message events are specified in constants */
	public void messageEvent(ServerMessage serverMessage, byte event);

}
