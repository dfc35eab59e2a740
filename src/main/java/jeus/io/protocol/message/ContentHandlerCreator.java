package jeus.io.protocol.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;

import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentBufferWrapper;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamContentWriterWrapper;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.blocking.protocol.message.BlockingContentBuffer;
import jeus.io.impl.blocking.protocol.message.BlockingContentWriter;
import jeus.io.impl.blockingChannel.protocol.message.BlockingChannelContentBuffer;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.io.impl.nio.protocol.message.NIOContentWriter;

/**
 * The object protocol: each message is a serialized object after its 4-byte length. Objects are
 * deserialized with the class loader given, or the context class loader of the reading thread.
 * Subclasses give their own content buffers and writers (to serialize with another stream, say).
 */
public class ContentHandlerCreator implements StreamContentHandlerCreator {

	protected ClassLoader classLoader;
	protected StreamContentBufferWrapper contentBufferWrapper;
	protected StreamContentWriterWrapper contentWriterWrapper;

	public ContentHandlerCreator() {
	}

	public ContentHandlerCreator(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public StreamContentReader createContentReader(StreamHandler handler, int selectorType) throws IOException {
		StreamContentBuffer buffer = createContentBuffer(selectorType, handler);
		if (contentBufferWrapper != null && handler instanceof StreamHandlerImpl)
			buffer = contentBufferWrapper.createStreamContentBuffer(selectorType, buffer, (StreamHandlerImpl) handler);
		return new ObjectContentReader(buffer);
	}

	public StreamContentBuffer createContentBuffer(int selectorType, StreamHandler handler) throws IOException {
		switch (selectorType) {
		case 1:
			return new NIOContentBuffer(handler, classLoader);
		case 2:
			return new BlockingContentBuffer(handler, classLoader);
		case 3:
			return new BlockingChannelContentBuffer(handler, classLoader);
		default:
			throw new IllegalArgumentException("invalid selector type " + selectorType);
		}
	}

	public StreamContentWriter createContentWriter(int selectorType, StreamHandler handler) {
		StreamContentWriter writer = createContentWriterInternal(selectorType, handler);
		if (contentWriterWrapper != null && handler instanceof StreamHandlerImpl)
			writer = contentWriterWrapper.createContentWriter(selectorType, writer, (StreamHandlerImpl) handler);
		return writer;
	}

	protected StreamContentWriter createContentWriterInternal(int selectorType, StreamHandler handler) {
		return selectorType == 2 ? (StreamContentWriter) new BlockingContentWriter() : new NIOContentWriter();
	}

	public TimeoutAction createTimeoutAction() {
		return null;
	}

	public ByteBuffer createByteBuffer(int size) {
		return ByteBuffer.allocate(size);
	}

	public Buffer createBuffer(int size) {
		return Buffer.allocate(size);
	}

	public void setStreamContentBufferWrapper(StreamContentBufferWrapper bufferWrapper) {
		this.contentBufferWrapper = bufferWrapper;
	}

	public void setStreamContentWriterWrapper(StreamContentWriterWrapper writerWrapper) {
		this.contentWriterWrapper = writerWrapper;
	}

	/**
	 * The stream a content buffer of handler reads an object from: with a class loader, one that
	 * resolves classes with it; else the one of the handler's content writer.
	 */
	public static ObjectInput makeObjectInput(StreamHandlerImpl handler, InputStream in, ClassLoader classLoader)
			throws IOException {
		if (classLoader != null || handler.getContentWriter() == null)
			return new LoaderObjectInputStream(in, classLoader);
		return handler.getContentWriter().makeObjectInput(in);
	}

	/**
	 * Resolves the classes of the objects it reads with a given class loader, or else the context
	 * class loader of the reading thread.
	 */
	public static class LoaderObjectInputStream extends ObjectInputStream {
		private final ClassLoader loader;

		public LoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
			super(in);
			this.loader = loader;
		}

		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
			if (cl != null) {
				try {
					return Class.forName(desc.getName(), false, cl);
				} catch (ClassNotFoundException e) {
					// fall back to the default resolution
				}
			}
			return super.resolveClass(desc);
		}
	}

	/**
	 * Reads the messages of the object protocol: the length, then the object.
	 */
	static class ObjectContentReader implements StreamContentReader {
		private final StreamContentBuffer buffer;
		private int length = -1;
		private boolean reset = true;

		ObjectContentReader(StreamContentBuffer buffer) {
			this.buffer = buffer;
		}

		public Object readMessage() throws Exception {
			if (length < 0) {
				if (reset) {
					buffer.resetBuffer(4);
					reset = false;
				}
				if (!buffer.readBuffer())
					return null;
				length = buffer.readIntFromBuffer();
				if (length < 0)
					throw new IOException("invalid message length " + length);
				reset = true;
			}
			if (reset) {
				buffer.resetBuffer(length);
				reset = false;
			}
			if (!buffer.readBuffer())
				return null;
			Object message = buffer.readObject();
			length = -1;
			reset = true;
			return message;
		}

		public Object getPiggybackData(byte[] data) throws IOException {
			return null;
		}

		public void close() {
			buffer.close();
		}
	}
}
