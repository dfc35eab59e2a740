package jeus.io.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReceiver;

/**
 * A connection over the channel of its socket (selector type 3, blocking channel; the NIO
 * connection extends it). While the channel is in non-blocking mode, a read returns 0 when nothing
 * has come in, and a write that the socket cannot take at once waits until it can, at most
 * writeTimeout milliseconds.
 */
public class StreamHandlerImpl14 extends StreamHandlerImpl {

	protected SocketChannel channel;
	protected long writeTimeout = 30000L;

	public StreamHandlerImpl14(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator, int selectorType) {
		super(receiver, handlerCreator, selectorType);
	}

	protected void openStreams() throws IOException {
		channel = socket.getChannel();
		if (channel == null)
			throw new IOException("the socket " + socket + " has no channel");
	}

	public SocketChannel getChannel() {
		return channel;
	}

	public int read(ByteBuffer dst) throws IOException {
		return channel.read(dst);
	}

	public InputStream getInputStream() throws IOException {
		return new InputStream() {
			private final ByteBuffer one = ByteBuffer.allocate(1);

			public int read() throws IOException {
				one.clear();
				int n;
				while ((n = StreamHandlerImpl14.this.read(one)) == 0)
					waitReadable();
				return n < 0 ? -1 : one.get(0) & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0)
					return 0;
				return StreamHandlerImpl14.this.read(ByteBuffer.wrap(b, off, len));
			}
		};
	}

	protected void writeBytes(byte[] b, int offset, int length) throws IOException {
		writeByteBuffer(ByteBuffer.wrap(b, offset, length));
	}

	protected void writeByteBuffer(ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			if (channel.write(buffer) == 0 && buffer.hasRemaining())
				waitWritable();
		}
	}

	/**
	 * Waits, with a selector of its own, until the non-blocking channel has bytes to read.
	 */
	private void waitReadable() throws IOException {
		java.nio.channels.Selector tmp = java.nio.channels.Selector.open();
		try {
			channel.register(tmp, SelectionKey.OP_READ);
			tmp.select();
		} finally {
			tmp.close();
		}
	}

	/**
	 * Waits, with a selector of its own, until the non-blocking channel can take more bytes.
	 */
	private void waitWritable() throws IOException {
		java.nio.channels.Selector tmp = java.nio.channels.Selector.open();
		try {
			channel.register(tmp, SelectionKey.OP_WRITE);
			if (tmp.select(writeTimeout) == 0)
				throw new SocketTimeoutException("write timed out after " + writeTimeout + " ms on " + this);
		} finally {
			tmp.close();
		}
	}

	protected void flushOutput() {
	}
}
