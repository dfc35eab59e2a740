package jeus.io.handler;

import jeus.io.impl.StreamHandlerImpl;

/**
 * Puts a writer of its own around the content writer of a connection.
 */
public interface StreamContentWriterWrapper {

	StreamContentWriter createContentWriter(int selectorType, StreamContentWriter contentWriter, StreamHandlerImpl handler);
}
