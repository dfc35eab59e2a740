package jeus.io.impl.nio.protocol.message;

import java.io.IOException;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;

import jeus.io.handler.StreamContentWriter;
import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.io.impl.nio.util.ByteBufferOutputStream;

/**
 * Writes an object as a message of the object protocol of ContentHandlerCreator: a 4-byte length,
 * then the object serialized with makeObjectOutput, in one ByteBuffer.
 */
public class NIOContentWriter implements StreamContentWriter {

	public NIOContentWriter() {
	}

	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		ByteBufferOutputStream bbos = new ByteBufferOutputStream(ByteBufferCreator.DEFAULT_BUFFER_SIZE);
		bbos.write(new byte[4], 0, 4);
		ObjectOutput out = makeObjectOutput(bbos);
		out.writeObject(toBeWritten);
		out.flush();
		ByteBuffer buffer = bbos.getByteBuffer();
		buffer.putInt(0, buffer.position() - 4);
		buffer.flip();
		return new ByteBuffer[] { buffer };
	}
}
