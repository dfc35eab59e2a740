/*
 * Chooses the JNDI-specific content buffer and content writer for a stream by selector type, so
 * JNDI messages are read and written with the JNDI object serializers. The other factory methods
 * supply nothing.
 */
package jeus.jndi.io;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.jndi.io.impl.blocking.JndiBlockingContentBuffer;
import jeus.jndi.io.impl.blocking.JndiBlockingContentWriter;
import jeus.jndi.io.impl.blockingChannel.JndiBlockingChannelContentBuffer;
import jeus.jndi.io.impl.nio.JndiNIOContentBuffer;
import jeus.jndi.io.impl.nio.JndiNIOContentWriter;
import jeus.util.JeusRuntimeException;

public class JndiContentHandlerCreator extends ContentHandlerCreator {
	@Override
	public StreamContentBuffer createContentBuffer(int selectorType, StreamHandler streamHandlerChannel) throws IOException {
		// Selector type 1 gets the NIO buffer, 2 the blocking stream buffer and 3 the
		// blocking-channel buffer. Any other value, including 4, fails with a RuntimeException.
		switch(selectorType) {
			case 1 :
				return new JndiNIOContentBuffer(streamHandlerChannel);
			case 2 :
				return new JndiBlockingContentBuffer(streamHandlerChannel);
			case 3 :
				return new JndiBlockingChannelContentBuffer(streamHandlerChannel);
			default :
				throw new RuntimeException("no");
		}
	}

	@Override
	protected StreamContentWriter createContentWriterInternal(int selectorType, StreamHandler streamHandlerChannel) {
		// Types 1, 3 and 4 share the NIO writer and 2 uses the blocking one, so a blocking-channel
		// stream reads with its own buffer but writes like NIO. Other values throw
		// JeusRuntimeException.
		switch(selectorType) {
			case 1 :
			case 3 :
			case 4 :
				return new JndiNIOContentWriter();
			case 2 :
				return new JndiBlockingContentWriter();
			default :
				throw new JeusRuntimeException("no");
		}
	}

	@Override
	public TimeoutAction createTimeoutAction() {
		return null;
	}

	@Override
	public ByteBuffer createByteBuffer(int byteCapacity) {
		return null;
	}

	@Override
	public Buffer createBuffer(int bufferCapacity) {
		return null;
	}
}
