/*
 * Builds messages from received buffers. Admin messages are handed to the base factory; any other
 * message has its bytes copied into a new ServerMessage.
 */
package jeus.jms.server.message;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.MemoryBufferInputStream;

public class ServerMessageFactory extends MessageFactory {
	public static MessageContainer createMessage(ByteBuffer buffer)
	    throws IOException {

		// we are trying to construct jms message itself
		DataInput stream = new MemoryBufferInputStream(buffer);

		// read metaHeader
		MetaHeader metaHeader = new MetaHeader(stream);

		if (metaHeader.isAdminMessage())
			return createAdminMessage(metaHeader, stream);

		int limit = buffer.limit();
		int length = metaHeader.getTotalLength();

		// The total length taken from the meta header must lie between the current position and
		// the limit, otherwise the buffer is rejected.
		if (length < buffer.position() || length > limit)
			throw new IOException("invalid message length " + length);

		ByteBuffer packet = ByteBuffer.allocate(length);

		// set limit temporarily
		buffer.limit(length);

		try {
			packet.put(buffer).flip();

			// create server message
			return createServerMessage(metaHeader, packet);
		} finally {
			buffer.limit(limit);
		}
	}

	public static ServerMessage createServerMessage(MetaHeader metaHeader,
	    ByteBuffer packet) {
		return new ServerMessage(metaHeader, packet);
	}

	public static ServerMessage createServerMessage(ByteBuffer packet) {
		return new ServerMessage(new MetaHeader(), packet);
	}
}
