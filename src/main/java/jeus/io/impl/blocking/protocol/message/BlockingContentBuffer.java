package jeus.io.impl.blocking.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.protocol.message.ContentHandlerCreator;

/**
 * The content buffer of a blocking connection: readBuffer reads the whole piece from the socket's
 * stream before it returns. The complete piece is read through arrayStream. Objects are read with
 * classLoader when one is given.
 */
public class BlockingContentBuffer implements StreamContentBuffer {

	protected final StreamHandlerImpl handler;
	protected final ClassLoader classLoader;
	protected byte[] content;
	protected ByteArrayInputStream arrayStream;
	private boolean complete;

	public BlockingContentBuffer(StreamHandler handler, ClassLoader classLoader) {
		this.handler = (StreamHandlerImpl) handler;
		this.classLoader = classLoader;
	}

	public void resetBuffer(int size) {
		content = new byte[size];
		arrayStream = null;
		complete = false;
	}

	public boolean readBuffer() throws IOException {
		if (complete)
			return true;
		InputStream in = handler.getInputStream();
		new DataInputStream(in).readFully(content);
		arrayStream = new ByteArrayInputStream(content);
		complete = true;
		return true;
	}

	public int readIntFromBuffer() {
		try {
			return new DataInputStream(arrayStream).readInt();
		} catch (IOException e) {
			throw new IllegalStateException("less than 4 bytes in the buffer", e);
		}
	}

	public byte[] readByteArrayFromBuffer() {
		byte[] bytes = new byte[arrayStream.available()];
		arrayStream.read(bytes, 0, bytes.length);
		return bytes;
	}

	public Object readObject() throws IOException, ClassNotFoundException {
		return readObjectFromBuffer(arrayStream.available());
	}

	/**
	 * Reads the object serialized in the appLength bytes of the complete piece.
	 */
	protected Object readObjectFromBuffer(int appLength) throws IOException, ClassNotFoundException {
		ObjectInput in = ContentHandlerCreator.makeObjectInput(handler, arrayStream, classLoader);
		return in.readObject();
	}

	public void close() {
		content = null;
		arrayStream = null;
	}
}
