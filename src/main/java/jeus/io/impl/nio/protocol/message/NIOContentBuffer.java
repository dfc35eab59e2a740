package jeus.io.impl.nio.protocol.message;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;

import jeus.io.buffer.Buffer;
import jeus.io.buffer.BufferInputStream;
import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.protocol.message.ContentHandlerCreator;

/**
 * The content buffer of a NIO connection: readBuffer takes what has come in and answers false
 * while the piece is not complete, keeping what it has for the next call. The complete piece is
 * in buffer, flipped. Objects are read with classLoader when one is given.
 */
public class NIOContentBuffer implements StreamContentBuffer {

	protected final StreamHandlerImpl handler;
	protected final ClassLoader classLoader;
	protected Buffer buffer;
	private boolean complete;

	public NIOContentBuffer(StreamHandler handler, ClassLoader classLoader) {
		this.handler = (StreamHandlerImpl) handler;
		this.classLoader = classLoader;
	}

	public void resetBuffer(int size) {
		if (buffer == null || buffer.capacity() < size) {
			Buffer b = handler.createBuffer(size);
			buffer = b != null ? b : Buffer.allocate(size);
		}
		buffer.clear().limit(size);
		complete = false;
	}

	public boolean readBuffer() throws IOException {
		if (complete)
			return true;
		while (buffer.hasRemaining()) {
			int n = handler.read(buffer.getByteBuffer());
			if (n < 0)
				throw new EOFException("connection closed by the peer: " + handler);
			if (n == 0)
				return false;
		}
		buffer.flip();
		complete = true;
		return true;
	}

	public int readIntFromBuffer() {
		return buffer.getInt();
	}

	public byte[] readByteArrayFromBuffer() {
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	public Object readObject() throws IOException, ClassNotFoundException {
		return readObjectFromBuffer(buffer.remaining());
	}

	/**
	 * Reads the object serialized in the appLength bytes of the complete piece.
	 */
	protected Object readObjectFromBuffer(int appLength) throws IOException, ClassNotFoundException {
		ObjectInput in = ContentHandlerCreator.makeObjectInput(handler, new BufferInputStream(buffer), classLoader);
		return in.readObject();
	}

	public void close() {
		buffer = null;
	}
}
