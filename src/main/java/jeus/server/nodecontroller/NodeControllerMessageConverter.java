package jeus.server.nodecontroller;

import java.io.IOException;

import jeus.io.handler.ByteArrayIterator;
import jeus.io.handler.StreamContentWriter;

/**
 * It guides the techniques for converting messages into byte arrays for sending messages regardless of the type and typical technique for output stream and input stream.
 */
public abstract class NodeControllerMessageConverter implements StreamContentWriter {

	/**
	 * Both converters send only through getBufferToBeWrite. Because this returns false,
	 * getBufferAsByte exists only to fail if it is reached.
	 */
	@Override
	public boolean canWriteAsByte(Object toBeWritten) {
		return false;
	}

	@Override
	public ByteArrayIterator getBufferAsByte(Object toBeWritten, byte[] header)
			throws IOException {
		throw new IOException("Unable to convert " + toBeWritten.getClass().getName() + " to byte array.");
	}

	/**
	 * No piggyback data is ever produced. getPiggybackDataBuffer returns null.
	 */
	@Override
	public boolean canWritePiggybackDataAsByte(Object piggybackData) {
		return false;
	}

	@Override
	public byte[] getPiggybackDataBuffer(Object piggybackData)
			throws IOException {
		return null;
	}

	@Override
	public void close() {
	}
}
