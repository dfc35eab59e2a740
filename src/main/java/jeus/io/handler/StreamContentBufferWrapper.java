package jeus.io.handler;

import jeus.io.impl.StreamHandlerImpl;

/**
 * Puts a buffer of its own around the content buffer of a connection (to decrypt it, say).
 */
public interface StreamContentBufferWrapper {

	StreamContentBuffer createStreamContentBuffer(int selectorType, StreamContentBuffer contentBuffer,
			StreamHandlerImpl handler);
}
