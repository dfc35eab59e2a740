package jeus.io.impl.blockingChannel.protocol.message;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;

/**
 * The content buffer of a blocking-channel connection: as the NIO one, but its channel blocks, so
 * readBuffer returns only once the piece is complete.
 */
public class BlockingChannelContentBuffer extends NIOContentBuffer {

	public BlockingChannelContentBuffer(StreamHandler handler, ClassLoader classLoader) {
		super(handler, classLoader);
	}
}
