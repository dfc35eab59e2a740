/*
 * Reads a JNDI message body in blocking mode by deserializing one object from the inherited array
 * stream.
 */
package jeus.jndi.io.impl.blocking;

import java.io.IOException;
import java.io.ObjectInputStream;

import jeus.io.handler.StreamHandler;
import jeus.io.impl.blocking.protocol.message.BlockingContentBuffer;
import jeus.util.Deserializer;

public class JndiBlockingContentBuffer extends BlockingContentBuffer {
	public JndiBlockingContentBuffer(StreamHandler streamHandler)
			throws IOException {
		super(streamHandler, null);
	}
	protected Object readObjectFromBuffer(int appLength) throws IOException,
			ClassNotFoundException {
		// Each call wraps arrayStream in a new Deserializer and reads exactly one object from its
		// current position.
		ObjectInputStream ois = new Deserializer(arrayStream, true);
		return ois.readObject();
	}
}
