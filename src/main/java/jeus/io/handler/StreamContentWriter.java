package jeus.io.handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;

/**
 * Turns what is written to a connection into the pieces to send: getBufferToBeWrite gives an
 * array whose elements are byte[], jeus.util.ByteArray, java.nio.ByteBuffer (its remaining bytes)
 * or jeus.io.buffer.Buffer. A writer with a serializer of its own answers true to
 * useCustomSerializer, and its packets come from makePacket; one that writes an object as byte
 * arrays answers true to canWriteAsByte, and its arrays come from getBufferAsByte. header is sent
 * before the content by the writers that frame their content; the others ignore it.
 */
public interface StreamContentWriter {

	Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException;

	default Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
		return new Object[] { toBeWritten };
	}

	default Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
		return new Object[] { toBeWritten };
	}

	default Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header) throws IOException {
		return new Object[] { ByteBuffer.wrap(bytes, offset, length) };
	}

	default boolean useCustomSerializer(Object toBeWritten) {
		return false;
	}

	default PacketIterator makePacket(Object toBeWritten, byte[] header) throws IOException {
		throw new IOException("no serializer for " + toBeWritten.getClass().getName());
	}

	default boolean canWriteAsByte(Object toBeWritten) {
		return false;
	}

	default ByteArrayIterator getBufferAsByte(Object toBeWritten, byte[] header) throws IOException {
		throw new IOException("Unable to convert " + toBeWritten.getClass().getName() + " to byte array.");
	}

	default boolean canWritePiggybackDataAsByte(Object piggybackData) {
		return false;
	}

	default byte[] getPiggybackDataBuffer(Object piggybackData) throws IOException {
		return null;
	}

	default ObjectOutputStream makeOutputStream(OutputStream outputStream) throws IOException {
		return new ObjectOutputStream(outputStream);
	}

	default ObjectInputStream makeInputStream(InputStream inputStream) throws IOException {
		return new ObjectInputStream(inputStream);
	}

	/**
	 * The stream objects are serialized with.
	 */
	default ObjectOutput makeObjectOutput(OutputStream out) throws IOException {
		return makeOutputStream(out);
	}

	/**
	 * The stream objects that this writer serialized are read back with.
	 */
	default ObjectInput makeObjectInput(InputStream in) throws IOException {
		return makeInputStream(in);
	}

	default void close() {
	}
}
