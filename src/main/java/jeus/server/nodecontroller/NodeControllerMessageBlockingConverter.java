/*
 * Turns outgoing node-controller values into byte arrays for the blocking selector. The header
 * argument is never written. A single boxed value or a string is serialized with DataOutputStream,
 * a ByteBuffer is copied out, and a byte range is wrapped. Object streams are plain Java
 * serialization streams.
 */
package jeus.server.nodecontroller;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.util.ByteArray;

/**
 * It guides the technique for converting messages into byte arrays for sending message in Blocking IO Protocol.
 */
public class NodeControllerMessageBlockingConverter extends
		NodeControllerMessageConverter {

	@Override
	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Only Byte, Integer, Boolean, Long and String are encoded, and any other type yields an
		// empty array. For example, Integer 5 gives the four big-endian bytes 00 00 00 05, and
		// "ab" gives a 2-byte length followed by 2 bytes.
		if (toBeWritten instanceof Byte) {
			dos.write(((Byte) toBeWritten).byteValue());
		} else if (toBeWritten instanceof Integer) {
			dos.writeInt(((Integer) toBeWritten).intValue());
		} else if (toBeWritten instanceof Boolean) {
			dos.writeBoolean(((Boolean) toBeWritten).booleanValue());
		} else if (toBeWritten instanceof Long) {
			dos.writeLong(((Long) toBeWritten).longValue());
		} else if (toBeWritten instanceof String) {
			dos.writeUTF((String) toBeWritten);
		}

		dos.flush();

		byte[] contents = baos.toByteArray();
		return new byte[][] { contents };
	}

	@Override
	public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header)
			throws IOException {
		// The buffer must still be in write mode. If position is 10, flip sets limit 10 and
		// position 0, so 10 bytes are copied.
		toBeWritten.flip();
		byte[] content = new byte[toBeWritten.remaining()];
		toBeWritten.get(content);

		return new byte[][] { content };
	}

	@Override
	public Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header)
			throws IOException {
		// Only bytes offset through offset+length-1 are referenced.
		return new ByteArray[] { new ByteArray(bytes, offset, length) };
	}

	@Override
	public ObjectOutputStream makeOutputStream(OutputStream outputStream)
			throws IOException {
		return new ObjectOutputStream(outputStream);
	}

	@Override
	public ObjectInputStream makeInputStream(InputStream inputStream)
			throws IOException {
		return new ObjectInputStream(inputStream);
	}
}
