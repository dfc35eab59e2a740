/*
 * Reads a blocking-channel message's application object by deserializing it directly from the
 * inherited buffer. The superclass receives the stream handler and null, and readObjectFromBuffer
 * returns exactly one object per call.
 */
package jeus.jndi.io.impl.blockingChannel;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.io.buffer.BufferInputStream;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.blockingChannel.protocol.message.BlockingChannelContentBuffer;
import jeus.util.Deserializer;

public class JndiBlockingChannelContentBuffer extends BlockingChannelContentBuffer {
	public JndiBlockingChannelContentBuffer(StreamHandler streamHandlerChannel) {
		super(streamHandlerChannel, null); //no cf
	}

	@Override
	protected Object readObjectFromBuffer(int appLength) throws IOException,
			ClassNotFoundException {
		ObjectInputStream ois = new Deserializer(new BufferInputStream(buffer), true);
		return ois.readObject();
	}
}
