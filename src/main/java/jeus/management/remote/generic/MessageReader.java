package jeus.management.remote.generic;

import javax.management.remote.message.Message;

/**
 * Receives the messages a non-blocking JMXMP connection reads, as they arrive, instead of a
 * caller of readMessage.
 */
public interface MessageReader {
	void readMessage(Message message);

	/** The connection failed while reading. */
	void connectionException(Exception exception);
}
