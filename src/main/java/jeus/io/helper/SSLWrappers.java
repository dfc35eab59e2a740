/*
 * Gives each connection set up through IOComponentCreator.setSSLInfo one server-side SSL engine
 * channel, which its content buffer and its content writer share. The buffer reads the bytes the
 * channel has unwrapped, and the writer passes the pieces from the connection's own writer through
 * the channel's wrap. The channel reaches the socket through the connection's read and
 * writeInternal. A channel is made the first time a connection asks for one and is dropped when
 * that connection's writer closes.
 */
package jeus.io.helper;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import jeus.io.buffer.Buffer;
import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentBufferWrapper;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamContentWriterWrapper;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.nio.handler.SSLEngineChannel;
import jeus.util.ByteArray;

/**
 * The SSL of IOComponentCreator.setSSLInfo: each connection gets a server-side SSL engine; its
 * content buffer reads the unwrapped bytes and its writer gives the wrapped ones.
 */
class SSLWrappers implements StreamContentBufferWrapper, StreamContentWriterWrapper {

	private final SSLContext sslContext;
	private final Map sslProperties;
	/**
	 * Keyed by connection so that the buffer wrapper and the writer wrapper of one connection get
	 * the same channel; this object's monitor guards it.
	 */
	private final Map<StreamHandlerImpl, SSLEngineChannel> channels = new WeakHashMap<StreamHandlerImpl, SSLEngineChannel>();

	SSLWrappers(SSLContext sslContext, Map sslProperties) {
		this.sslContext = sslContext;
		this.sslProperties = sslProperties;
	}

	private synchronized SSLEngineChannel channelOf(final StreamHandlerImpl handler) {
		SSLEngineChannel channel = channels.get(handler);
		if (channel == null) {
			SSLEngine engine = sslContext.createSSLEngine();
			engine.setUseClientMode(false);
			if (sslProperties != null) {
				// String.valueOf turns a missing value into "null", which Boolean.valueOf reads as
				// false; a Boolean true or the string "true" in any case turns client
				// authentication on.
				if (Boolean.valueOf(String.valueOf(sslProperties.get("needClientAuth"))).booleanValue())
					engine.setNeedClientAuth(true);
				Object suites = sslProperties.get("cipherSuites");
				// Example: " A , B " enables the suites "A" and "B"; a blank value leaves the
				// engine's defaults.
				if (suites != null && suites.toString().trim().length() > 0)
					engine.setEnabledCipherSuites(suites.toString().trim().split("\\s*,\\s*"));
			}
			channel = new SSLEngineChannel(engine, new SSLEngineChannel.RawIO() {
				public int readRaw(ByteBuffer dst) throws IOException {
					return handler.read(dst);
				}

				// writeInternal sends the bytes as they are, bypassing the content writer, so
				// records that are already wrapped are not wrapped again.
				public void writeRaw(ByteBuffer src) throws IOException {
					handler.writeInternal(new ByteBuffer[] { src });
				}

				public boolean isClosed() {
					return handler.isClosed();
				}
			});
			channels.put(handler, channel);
		}
		return channel;
	}

	public StreamContentBuffer createStreamContentBuffer(int selectorType, StreamContentBuffer contentBuffer,
			StreamHandlerImpl handler) {
		return new SSLContentBuffer(channelOf(handler));
	}

	public StreamContentWriter createContentWriter(int selectorType, final StreamContentWriter contentWriter,
			final StreamHandlerImpl handler) {
		final SSLEngineChannel channel = channelOf(handler);
		// Only the getBufferToBeWrite forms are overridden, and useCustomSerializer and
		// canWriteAsByte keep their defaults of false. StreamHandlerImpl.write therefore takes the
		// getBufferToBeWrite path, under its orderLock, for every object, so each write is
		// encrypted and sent in order.
		return new StreamContentWriter() {
			public Object[] getBufferToBeWrite(Object toBeWritten, byte[] header) throws IOException {
				return encrypt(contentWriter.getBufferToBeWrite(toBeWritten, header));
			}

			public Object[] getBufferToBeWrite(ByteBuffer toBeWritten, byte[] header) throws IOException {
				return encrypt(contentWriter.getBufferToBeWrite(toBeWritten, header));
			}

			public Object[] getBufferToBeWrite(Buffer toBeWritten, byte[] header) throws IOException {
				return encrypt(contentWriter.getBufferToBeWrite(toBeWritten, header));
			}

			public Object[] getBufferToBeWrite(byte[] bytes, int offset, int length, byte[] header) throws IOException {
				return encrypt(contentWriter.getBufferToBeWrite(bytes, offset, length, header));
			}

			private Object[] encrypt(Object[] pieces) throws IOException {
				java.util.List<ByteBuffer> records = new java.util.ArrayList<ByteBuffer>();
				for (int i = 0; i < pieces.length; i++) {
					Object p = pieces[i];
					// A byte[] is wrapped whole, a ByteArray by its offset and length, and a
					// Buffer by its ByteBuffer; any other piece is cast to ByteBuffer.
					ByteBuffer plain = p instanceof byte[] ? ByteBuffer.wrap((byte[]) p)
							: p instanceof ByteArray ? ByteBuffer.wrap(((ByteArray) p).getBytes(), ((ByteArray) p).getOffset(), ((ByteArray) p).getLength())
							: p instanceof Buffer ? ((Buffer) p).getByteBuffer() : (ByteBuffer) p;
					if (plain != null)
						records.addAll(java.util.Arrays.asList(channel.wrap(plain)));
				}
				return records.toArray();
			}

			public void close() {
				channel.close();
				// Uses the same monitor as channelOf, so a removal cannot interleave with a
				// lookup.
				synchronized (SSLWrappers.this) {
					channels.remove(handler);
				}
				contentWriter.close();
			}
		};
	}

	/**
	 * A content buffer over the unwrapped bytes of a connection.
	 */
	private static class SSLContentBuffer implements StreamContentBuffer {
		private final SSLEngineChannel channel;
		/**
		 * Holds one read of the size given to resetBuffer, which must be called before readBuffer.
		 */
		private ByteBuffer piece;
		private boolean complete;

		SSLContentBuffer(SSLEngineChannel channel) {
			this.channel = channel;
		}

		public void resetBuffer(int size) {
			piece = ByteBuffer.allocate(size);
			complete = false;
		}

		public boolean readBuffer() throws IOException {
			if (complete)
				return true;
			// Example: after resetBuffer(4), three bytes arrive and the next read gives 0, so
			// false is returned with the three bytes kept. The next call reads the fourth byte,
			// flips the buffer and returns true. A size of 0 is complete at once.
			while (piece.hasRemaining()) {
				int n = channel.read(piece);
				if (n < 0)
					throw new EOFException("SSL connection closed by the peer");
				if (n == 0)
					return false;
			}
			piece.flip();
			complete = true;
			return true;
		}

		public int readIntFromBuffer() {
			// Reads four bytes in big-endian order, the default of ByteBuffer.allocate.
			return piece.getInt();
		}

		public byte[] readByteArrayFromBuffer() {
			// Returns whatever is left after any readIntFromBuffer calls.
			byte[] bytes = new byte[piece.remaining()];
			piece.get(bytes);
			return bytes;
		}

		public void close() {
			piece = null;
		}
	}
}
