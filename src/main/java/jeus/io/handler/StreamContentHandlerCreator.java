package jeus.io.handler;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.impl.StreamHandlerImpl;

/**
 * Makes the reader and the writer of each connection, by the selector type of the connection:
 * 1 NIO, 2 blocking socket, 3 blocking channel. A creator implements the forms with
 * StreamHandler or those with StreamHandlerImpl; the connection calls the first, which pass to
 * the second.
 */
public interface StreamContentHandlerCreator {

	default StreamContentReader createContentReader(StreamHandler handler, int selectorType) throws IOException {
		if (!(handler instanceof StreamHandlerImpl))
			throw new UnsupportedOperationException("createContentReader");
		return createContentReader((StreamHandlerImpl) handler, selectorType);
	}

	default StreamContentReader createContentReader(StreamHandlerImpl handler, int selectorType) throws IOException {
		throw new UnsupportedOperationException("createContentReader");
	}

	default StreamContentWriter createContentWriter(int selectorType, StreamHandler handler) {
		if (!(handler instanceof StreamHandlerImpl))
			throw new UnsupportedOperationException("createContentWriter");
		return createContentWriter(selectorType, (StreamHandlerImpl) handler);
	}

	default StreamContentWriter createContentWriter(int selectorType, StreamHandlerImpl handler) {
		throw new UnsupportedOperationException("createContentWriter");
	}

	/**
	 * What a connection does on a read timeout, or null to keep waiting.
	 */
	default TimeoutAction createTimeoutAction() {
		return null;
	}

	ByteBuffer createByteBuffer(int size);

	default Buffer createBuffer(int size) {
		return Buffer.allocate(size);
	}

	default void setStreamContentBufferWrapper(StreamContentBufferWrapper bufferWrapper) {
		throw new UnsupportedOperationException();
	}

	default void setStreamContentWriterWrapper(StreamContentWriterWrapper writerWrapper) {
		throw new UnsupportedOperationException();
	}
}
