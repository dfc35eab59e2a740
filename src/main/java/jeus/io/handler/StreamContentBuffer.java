package jeus.io.handler;

import java.io.IOException;

/**
 * Collects a given number of bytes of a connection: resetBuffer(n) starts a piece of n bytes,
 * readBuffer reads into it and tells whether it is complete (a blocking connection waits until it
 * is), and the read methods take the complete piece.
 */
public interface StreamContentBuffer {

	void resetBuffer(int size);

	boolean readBuffer() throws IOException;

	int readIntFromBuffer();

	byte[] readByteArrayFromBuffer();

	/**
	 * The object serialized in the complete piece.
	 */
	default Object readObject() throws IOException, ClassNotFoundException {
		throw new UnsupportedOperationException("readObject");
	}

	void close();
}
