package jeus.io.impl.nio.handler;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * SSL over a non-blocking connection: read unwraps what the connection has received, wrap
 * encrypts what is to be sent, and the handshake goes on as they need it. A wrap that comes
 * before the handshake is done waits until the reads have finished it.
 */
public class SSLEngineChannel {

	/** The raw bytes of the connection. */
	public interface RawIO {
		/** Bytes read into dst, 0 when none have come in, -1 at the end of the stream. */
		int readRaw(ByteBuffer dst) throws IOException;

		void writeRaw(ByteBuffer src) throws IOException;

		boolean isClosed();
	}

	private static final long HANDSHAKE_TIMEOUT = 30000L;

	private final SSLEngine engine;
	private final RawIO io;
	/** Bytes read that are not unwrapped yet (write mode). */
	private ByteBuffer netIn;
	/** Unwrapped bytes not yet taken by a read (read mode). */
	private ByteBuffer appIn;

	public SSLEngineChannel(SSLEngine engine, RawIO io) {
		this.engine = engine;
		this.io = io;
		this.netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
		this.appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
		this.appIn.flip();
	}

	public SSLEngine getEngine() {
		return engine;
	}

	public synchronized int read(ByteBuffer dst) throws IOException {
		while (!appIn.hasRemaining()) {
			int n = io.readRaw(netIn);
			if (n < 0 && netIn.position() == 0) {
				try {
					engine.closeInbound();
				} catch (SSLException e) {
					// the peer closed without close_notify
				}
				return -1;
			}
			if (!unwrap() && n <= 0)
				return n < 0 ? -1 : 0;
		}
		int count = Math.min(dst.remaining(), appIn.remaining());
		ByteBuffer slice = appIn.duplicate();
		slice.limit(slice.position() + count);
		dst.put(slice);
		appIn.position(appIn.position() + count);
		return count;
	}

	private boolean unwrap() throws IOException {
		boolean progress = false;
		netIn.flip();
		try {
			while (netIn.hasRemaining()) {
				appIn.compact();
				SSLEngineResult result;
				try {
					result = engine.unwrap(netIn, appIn);
				} finally {
					appIn.flip();
				}
				switch (result.getStatus()) {
				case BUFFER_UNDERFLOW:
					return progress;
				case BUFFER_OVERFLOW:
					ByteBuffer bigger = ByteBuffer.allocate(appIn.remaining() + engine.getSession().getApplicationBufferSize());
					bigger.put(appIn).flip();
					appIn = bigger;
					break;
				case CLOSED:
					throw new EOFException("SSL connection closed by the peer");
				default:
					progress = true;
				}
				if (handshakeStep(result.getHandshakeStatus()))
					progress = true;
			}
			return progress;
		} finally {
			netIn.compact();
		}
	}

	/**
	 * Runs the engine's tasks and sends its handshake data; returns true if it did either.
	 */
	private boolean handshakeStep(SSLEngineResult.HandshakeStatus status) throws IOException {
		boolean did = false;
		while (true) {
			if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null)
					task.run();
				status = engine.getHandshakeStatus();
				did = true;
			} else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
				ByteBuffer netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
				status = wrapInto(ByteBuffer.allocate(0), netOut);
				netOut.flip();
				io.writeRaw(netOut);
				did = true;
			} else {
				if (status == SSLEngineResult.HandshakeStatus.FINISHED
						|| status == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)
					notifyAll();
				return did;
			}
		}
	}

	private SSLEngineResult.HandshakeStatus wrapInto(ByteBuffer src, ByteBuffer netOut) throws IOException {
		SSLEngineResult result = engine.wrap(src, netOut);
		if (result.getStatus() == SSLEngineResult.Status.CLOSED)
			throw new SSLException("SSL connection is closed");
		return result.getHandshakeStatus();
	}

	/**
	 * Encrypts the remaining bytes of src into the SSL records to send.
	 */
	public synchronized ByteBuffer[] wrap(ByteBuffer src) throws IOException {
		List<ByteBuffer> records = new ArrayList<ByteBuffer>();
		long deadline = System.currentTimeMillis() + HANDSHAKE_TIMEOUT;
		while (true) {
			SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
			while (status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0 || io.isClosed())
					throw new SSLException("SSL handshake did not finish");
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new SSLException("interrupted while waiting for the SSL handshake");
				}
				status = engine.getHandshakeStatus();
			}
			handshakeStep(status);
			if (!src.hasRemaining())
				return records.toArray(new ByteBuffer[records.size()]);
			ByteBuffer netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
			status = wrapInto(src, netOut);
			netOut.flip();
			if (netOut.hasRemaining()) {
				// a record wrapped during the handshake is sent at once, in its order
				if (status != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
						&& status != SSLEngineResult.HandshakeStatus.FINISHED)
					io.writeRaw(netOut);
				else
					records.add(netOut);
			}
			handshakeStep(status);
		}
	}

	public void write(ByteBuffer src) throws IOException {
		synchronized (this) {
			ByteBuffer[] records = wrap(src);
			for (int i = 0; i < records.length; i++)
				io.writeRaw(records[i]);
		}
	}

	public void close() {
		engine.closeOutbound();
	}
}
