package jeus.io.handler;

import jeus.io.impl.StreamHandlerImpl;

/**
 * Is given the messages a connection reads, and the exception that ends it. A receiver
 * implements the form with StreamHandler or the one with StreamHandlerImpl; the connection calls
 * the first, which passes to the second.
 */
public interface StreamContentReceiver {

	default void receiveContent(Object content, StreamHandler handler, byte[] piggybackData) {
		if (!(handler instanceof StreamHandlerImpl))
			throw new UnsupportedOperationException("receiveContent");
		receiveContent(content, (StreamHandlerImpl) handler, piggybackData);
	}

	default void receiveContent(Object content, StreamHandlerImpl handler, byte[] piggybackData) {
		throw new UnsupportedOperationException("receiveContent");
	}

	default void receiveException(Exception e, StreamHandler handler) {
		if (!(handler instanceof StreamHandlerImpl))
			throw new UnsupportedOperationException("receiveException");
		receiveException(e, (StreamHandlerImpl) handler);
	}

	default void receiveException(Exception e, StreamHandlerImpl handler) {
		throw new UnsupportedOperationException("receiveException");
	}

	/**
	 * Called when a write has been sent.
	 */
	default void writeDone() {
	}
}
