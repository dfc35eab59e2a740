/*
 * Writes a login frame and then a restart-container request into one byte array. It reads messages
 * from NodeControllerMessageCreator until readMessage returns null. Buffer hands out the bytes in
 * pieces of whatever size the reader asks for.
 */
package jeus.server.nodecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jeus.io.handler.StreamContentBuffer;
import jeus.server.nodecontroller.operation.OperationFactory;
import jeus.server.nodecontroller.operation.RestartContainerOperation;

import org.junit.Test;

/**
 * The operations a node controller session reads from a client's bytes, as the stream handler
 * reads them (until the reader has no complete message).
 */
public class NodeControllerMessageCreatorTest {
	@Test
	public void aRestartRequestIsDeliveredOnceWithItsData() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(973630); // login: magic number, no subject
		out.writeInt(-1);
		out.writeInt(OperationFactory.RESTART_CONTAINER);
		// writeUTF writes a two-byte length followed by the modified UTF-8 bytes of the container
		// name.
		out.writeUTF("node1_c1");
		out.close();

		NodeControllerMessageCreator creator = new NodeControllerMessageCreator(null, new Buffer(bytes.toByteArray()));
		List<Object> messages = new ArrayList<Object>();
		for (Object message; (message = creator.readMessage()) != null;)
			messages.add(message);

		// The login comes first and the restart second. The loop ends once no complete message
		// remains.
		assertEquals(2, messages.size());
		RestartContainerOperation restart = (RestartContainerOperation) messages.get(1);
		// The restart has consumed all of its data, with nothing left to read.
		assertFalse(restart.hasNextData());
	}

	/** Hands out the given bytes piece by piece. */
	private static class Buffer implements StreamContentBuffer {
		private final ByteBuffer in;
		private byte[] piece;

		Buffer(byte[] bytes) {
			in = ByteBuffer.wrap(bytes);
		}

		/**
		 * Sets the size of the next piece; readBuffer then fills a piece of exactly this length.
		 */
		public void resetBuffer(int size) {
			piece = new byte[size];
		}

		public boolean readBuffer() {
			// With fewer bytes left than requested, it returns false and consumes nothing.
			if (in.remaining() < piece.length)
				return false;
			in.get(piece);
			return true;
		}

		public int readIntFromBuffer() {
			// Decodes a big-endian int from the first four bytes of the piece, the byte order
			// DataOutputStream writes.
			return ByteBuffer.wrap(piece).getInt();
		}

		public byte[] readByteArrayFromBuffer() {
			// The array itself is returned, and the next resetBuffer allocates a new one, so a
			// returned array is never overwritten.
			return piece;
		}

		public void close() {
		}
	}
}
