package jeus.io.impl.blocking.protocol.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;

import jeus.io.handler.StreamContentWriter;

/**
 * Writes an object as a message of the object protocol of ContentHandlerCreator: a 4-byte length,
 * then the object serialized with makeObjectOutput, in one byte array.
 */
public class BlockingContentWriter implements StreamContentWriter {

	public BlockingContentWriter() {
	}

	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
		baos.write(new byte[4], 0, 4);
		ObjectOutput out = makeObjectOutput(baos);
		out.writeObject(toBeWritten);
		out.flush();
		byte[] bytes = baos.toByteArray();
		int length = bytes.length - 4;
		bytes[0] = (byte) (length >>> 24);
		bytes[1] = (byte) (length >>> 16);
		bytes[2] = (byte) (length >>> 8);
		bytes[3] = (byte) length;
		return new byte[][] { bytes };
	}
}
