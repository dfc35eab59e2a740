/*
 * Reads a JNDI message body for NIO streams by deserializing one object from the handler's buffer.
 */
package jeus.jndi.io.impl.nio;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.io.buffer.BufferInputStream;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.util.Deserializer;

public class JndiNIOContentBuffer extends NIOContentBuffer {
	public JndiNIOContentBuffer(StreamHandler streamHandlerChannel) {
		super(streamHandlerChannel, null); //no cf
	}

	@Override
	protected Object readObjectFromBuffer(int appLength) throws IOException,
			ClassNotFoundException {		
		// BufferInputStream presents the inherited buffer as an InputStream, so the Deserializer
		// reads the object straight from it.
		ObjectInputStream ois = new Deserializer(new BufferInputStream(buffer), true);
		return ois.readObject();
	}
}
