package jeus.io.handler;

import java.io.IOException;

import jeus.io.impl.nio.handler.NIOStreamHandler;

/**
 * Reads the messages of a connection, usually through a StreamContentBuffer. readMessage returns
 * the next complete message, or null when the data for it has not all come in yet (a
 * non-blocking connection calls it again when more has).
 */
public interface StreamContentReader {

	Object readMessage() throws Exception;

	/**
	 * The object that the extra bytes sent with a message stand for.
	 */
	Object getPiggybackData(byte[] data) throws IOException;

	void close();

	/**
	 * Told of the events of the connection; the reader may ignore them.
	 */
	default void eventOccurred(String event) {
	}

	default void eventOccurred(NIOStreamHandler.SELECTION_KEY_EVENT event) {
	}
}
