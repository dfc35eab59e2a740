package jeus.io.handler;

import java.io.IOException;

/**
 * The packets a StreamContentWriter makes of one object with its own serializer, sent in turn.
 * Each packet is a byte[], a java.nio.ByteBuffer or a jeus.io.buffer.Buffer.
 */
public interface PacketIterator {

	boolean hasNext();

	Object next() throws IOException;
}
