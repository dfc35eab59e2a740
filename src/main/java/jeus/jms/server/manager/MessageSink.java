package jeus.jms.server.manager;

import jeus.jms.server.message.ServerMessage;

/**
 * A subscription that messages are handed to: it selects the messages it wants and takes them in
 * through enqueueMessage.
 */
interface MessageSink extends MessageSelector {
	/**
	 * @return true if the message was taken, false if the caller keeps it.
	 */
	public boolean enqueueMessage(ServerMessage message);
}
