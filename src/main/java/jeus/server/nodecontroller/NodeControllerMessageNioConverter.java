/*
 * Turns outgoing node-controller values into ByteBuffers for the NIO selector path. Every returned
 * buffer is flipped so it is ready to be read from position 0. The header argument is never
 * written.
 */
package jeus.server.nodecontroller;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.io.impl.nio.util.ByteBufferOutputStream;

/**
 * It guides the technique for converting messages into byte arrays for sending message in NIO IO Protocol.
 */
public class NodeControllerMessageNioConverter extends
		NodeControllerMessageConverter {

	@Override
	public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header)
			throws IOException {
		ByteBufferOutputStream bbos = new ByteBufferOutputStream(
				ByteBufferCreator.DEFAULT_BUFFER_SIZE);
		DataOutputStream dos = new DataOutputStream(bbos);

		// Only Byte, Integer, Boolean, Long and String are encoded; any other type yields an empty
		// buffer. For example, Long 7 writes 8 bytes, and after the flip below the buffer has
		// position 0 and limit 8.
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

		ByteBuffer contents = bbos.getByteBuffer();
		// Without the flip, position would sit at the end of the written data and nothing would be
		// read out.
		contents.flip();
		return new ByteBuffer[] { contents };
	}

	@Override
	public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header)
			throws IOException {
		// The caller's buffer is returned itself after flipping, so it must be in write mode when
		// passed.
		toBeWritten.flip();
		return new ByteBuffer[] { toBeWritten };
	}

	@Override
	public Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header)
			throws IOException {
		// Copies the range into a fresh buffer of exactly length bytes. With offset 2 and length
		// 3, bytes 2 to 4 are copied, and after the flip the buffer has position 0 and limit 3.
		ByteBuffer contents = ByteBufferCreator.allocateByteBuffer(true, length);
		contents.put(bytes, offset, length).flip();
		return new ByteBuffer[] { contents };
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
