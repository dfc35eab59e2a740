/*
 * Builds the reader and writer for one node-controller session, choosing implementations by the
 * selector type number. The reader is a NodeControllerMessageCreator over a content buffer that
 * matches the selector. The writer is the NIO converter or the blocking converter.
 */
package jeus.server.nodecontroller;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentBufferWrapper;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamContentWriterWrapper;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.blocking.protocol.message.BlockingContentBuffer;
import jeus.io.impl.blockingChannel.protocol.message.BlockingChannelContentBuffer;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.io.impl.nio.util.ByteBufferCreator;

/**
 * It creates {@link StreamContentReader} and {@link StreamContentWriter} according to the selector type.
 */
public class NodeControllerMessageHandlerCreator implements
		StreamContentHandlerCreator {
	/**
	 * Every reader created here is bound to this one session, so operations it parses are reported
	 * for that session.
	 */
	private NodeControllerSession session;

	/**
	 * Simple constructor
	 * 
	 * @param session
	 *            Session from the client
	 */
	public NodeControllerMessageHandlerCreator(NodeControllerSession session) {
		this.session = session;
	}

	@Override
	public StreamContentReader createContentReader(
			StreamHandlerImpl selectHandler, int selectorType)
			throws IOException {
		StreamContentBuffer buff;
		// Types 1 to 3 are accepted; any other value throws a RuntimeException. Each content
		// buffer is built with null as its second argument.
		switch (selectorType) {
		case 1: // NIO selector
			buff = new NIOContentBuffer(selectHandler, null);
			break;
		case 2: // blocking selector
			buff = new BlockingContentBuffer(selectHandler, null);
			break;
		case 3: // blocking channel selector
			buff = new BlockingChannelContentBuffer(selectHandler, null);
			break;
		default:
			throw new RuntimeException("invalid selectorType");
		}

		return new NodeControllerMessageCreator(this.session, buff);
	}

	@Override
	public StreamContentWriter createContentWriter(int selectorType, StreamHandlerImpl selectHandler) {
		// Types 1 and 3 both get the converter that emits ByteBuffers, and type 2 gets the one
		// that emits byte arrays. This differs from the reader mapping, where each type has its
		// own buffer class.
		switch (selectorType) {
		case 1:
		case 3:
			return new NodeControllerMessageNioConverter();
		case 2:
			return new NodeControllerMessageBlockingConverter();
		default:
			throw new RuntimeException("invalid selectorType");
		}
	}

	@Override
	public ByteBuffer createByteBuffer(int size) {
		return ByteBufferCreator.allocateByteBuffer(true, size);
	}

	/**
	 * Neither wrapper hook is supported, so a caller that installs a wrapper gets
	 * UnsupportedOperationException.
	 */
	@Override
	public void setStreamContentBufferWrapper(
			StreamContentBufferWrapper bufferWrapper) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStreamContentWriterWrapper(
			StreamContentWriterWrapper contentWriterWrapper) {
		throw new UnsupportedOperationException();
	}
}
