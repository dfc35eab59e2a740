package jeus.jms.server.manager;

import jeus.jms.server.message.ServerMessage;

/**
 * Where a subscription with an empty queue gets a message from for a synchronous request, such as
 * its destination's queue.
 */
interface MessageSource {
	/**
	 * @return a message, or null when none is available now.
	 */
	public ServerMessage acquireMessage();
}
