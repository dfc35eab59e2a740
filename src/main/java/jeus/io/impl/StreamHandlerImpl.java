package jeus.io.impl;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import jeus.io.Selector;
import jeus.io.buffer.Buffer;
import jeus.io.handler.ByteArrayIterator;
import jeus.io.handler.PacketIterator;
import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReader;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamContentWriter;
import jeus.io.handler.StreamHandler;
import jeus.io.handler.TimeoutAction;
import jeus.util.ByteArray;
import jeus.util.logging.JeusLogger;

/**
 * A connection over the streams of its socket (selector type 2, blocking). setSocket makes its
 * reader and writer with its StreamContentHandlerCreator. A blocking selector runs readLoop on a
 * thread of the connection's own: each message the reader returns goes to the receiver, and the
 * exception that ends the reading (EOFException when the other side closed) goes to the
 * receiver's receiveException. Writes are sent at once, one at a time.
 */
public class StreamHandlerImpl implements StreamHandler {

	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.io");

	protected final StreamContentReceiver receiver;
	protected final StreamContentHandlerCreator handlerCreator;
	protected final int selectorType;

	protected Socket socket;
	protected StreamContentReader contentReader;
	protected StreamContentWriter contentWriter;
	protected TimeoutAction timeoutAction;
	/** Runs the reads of a connection of a NIO selector; null for the selector's own threads. */
	protected Executor executor;
	protected Selector selector;

	private InputStream in;
	private OutputStream out;
	protected final Object writeLock = new Object();
	/**
	 * Held from making the pieces of a write (an SSL writer encrypts them) until they are sent, so
	 * they go out in the order they were made. Not writeLock: the SSL handshake sends through
	 * writeLock while it holds its engine.
	 */
	private final Object orderLock = new Object();
	private volatile boolean closed = false;

	public StreamHandlerImpl(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator, int selectorType) {
		this.receiver = receiver;
		this.handlerCreator = handlerCreator;
		this.selectorType = selectorType;
	}

	public void setSocket(Socket socket) throws IOException {
		this.socket = socket;
		openStreams();
		contentReader = handlerCreator.createContentReader((StreamHandler) this, selectorType);
		contentWriter = handlerCreator.createContentWriter(selectorType, (StreamHandler) this);
		timeoutAction = handlerCreator.createTimeoutAction();
	}

	protected void openStreams() throws IOException {
		in = socket.getInputStream();
		out = new BufferedOutputStream(socket.getOutputStream(), 8192);
	}

	public Socket getSocket() {
		return socket;
	}

	public int getSelectorType() {
		return selectorType;
	}

	public StreamContentReader getContentReader() {
		return contentReader;
	}

	public StreamContentWriter getContentWriter() {
		return contentWriter;
	}

	public StreamContentReceiver getReceiver() {
		return receiver;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public Executor getExecutor() {
		return executor;
	}

	public ByteBuffer createByteBuffer(int size) {
		return handlerCreator.createByteBuffer(size);
	}

	public Buffer createBuffer(int size) {
		return handlerCreator.createBuffer(size);
	}

	public void registerTo(Selector selector) throws IOException {
		selector.addSelectItem(this);
	}

	/**
	 * Called by the selector the connection is added to.
	 */
	public void setSelector(Selector selector) {
		this.selector = selector;
	}

	public Selector getSelector() {
		return selector;
	}

	/**
	 * Has the selector watch the connection for reads again; only a NIO connection stops being
	 * watched.
	 */
	public void register() throws IOException {
	}

	// ---- reading

	/**
	 * Reads what has come in into dst, blocking until at least a byte has: the number of bytes
	 * read, or -1 at the end of the stream.
	 */
	/**
	 * Takes the connection off the selector that watches it; with blocking set, its channel is
	 * then read directly in blocking mode. A handler that no selector watches has nothing to do.
	 */
	public void deregister(boolean blocking) throws IOException {
	}

	public int read(ByteBuffer dst) throws IOException {
		if (dst.hasArray()) {
			int n = in.read(dst.array(), dst.arrayOffset() + dst.position(), dst.remaining());
			if (n > 0)
				dst.position(dst.position() + n);
			return n;
		}
		byte[] tmp = new byte[Math.min(dst.remaining(), 8192)];
		int n = in.read(tmp);
		if (n > 0)
			dst.put(tmp, 0, n);
		return n;
	}

	public InputStream getInputStream() throws IOException {
		return in;
	}

	/**
	 * Reads and delivers messages until the connection ends (blocking selectors).
	 */
	public void readLoop() {
		while (!closed) {
			try {
				Object message = contentReader.readMessage();
				if (message != null)
					deliver(message);
			} catch (SocketTimeoutException e) {
				if (timeoutAction != null)
					timeoutAction.timeout(this);
			} catch (Exception e) {
				failed(e);
				return;
			}
		}
	}

	/**
	 * Reads and delivers the messages that have completely come in (NIO selectors).
	 */
	public void readAvailable() {
		try {
			while (!closed) {
				Object message = contentReader.readMessage();
				if (message == null)
					return;
				deliver(message);
			}
		} catch (Exception e) {
			failed(e);
		}
	}

	protected void deliver(Object message) {
		receiver.receiveContent(message, (StreamHandler) this, null);
	}

	/**
	 * Closes the connection for e and tells the receiver, unless it was already closed.
	 */
	protected void failed(Exception e) {
		if (closed)
			return;
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "connection " + this + " ended", e);
		close(e);
		receiver.receiveException(e, (StreamHandler) this);
	}

	public void reportException(IOException e) {
		failed(e);
	}

	// ---- writing

	public void write(Object toBeWritten) throws IOException {
		StreamContentWriter writer = checkWritable();
		if (writer.useCustomSerializer(toBeWritten)) {
			PacketIterator it = writer.makePacket(toBeWritten, null);
			synchronized (writeLock) {
				while (it.hasNext())
					writePiece(it.next());
				flushOutput();
			}
			receiver.writeDone();
		} else if (writer.canWriteAsByte(toBeWritten)) {
			ByteArrayIterator it = writer.getBufferAsByte(toBeWritten, null);
			synchronized (writeLock) {
				while (it.hasNext())
					writePiece(it.next());
				flushOutput();
			}
			receiver.writeDone();
		} else {
			synchronized (orderLock) {
				send(writer.getBufferToBeWrite(toBeWritten, null));
			}
		}
	}

	public void write(ByteBuffer toBeWritten) throws IOException {
		StreamContentWriter writer = checkWritable();
		synchronized (orderLock) {
			send(writer.getBufferToBeWrite(toBeWritten, null));
		}
	}

	public void write(Buffer toBeWritten) throws IOException {
		StreamContentWriter writer = checkWritable();
		synchronized (orderLock) {
			send(writer.getBufferToBeWrite(toBeWritten, null));
		}
	}

	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		StreamContentWriter writer = checkWritable();
		synchronized (orderLock) {
			send(writer.getBufferToBeWrite(bytes, offset, length, null));
		}
	}

	public void writeInternal(ByteBuffer[] buffers) throws IOException {
		checkWritable();
		send(buffers);
	}

	private StreamContentWriter checkWritable() throws IOException {
		if (closed)
			throw new IOException("connection is closed: " + this);
		return contentWriter;
	}

	protected void send(Object[] pieces) throws IOException {
		try {
			synchronized (writeLock) {
				for (int i = 0; i < pieces.length; i++)
					writePiece(pieces[i]);
				flushOutput();
			}
		} catch (IOException e) {
			close(e);
			throw e;
		}
		receiver.writeDone();
	}

	protected void writePiece(Object piece) throws IOException {
		if (piece == null)
			return;
		if (piece instanceof byte[]) {
			byte[] b = (byte[]) piece;
			writeBytes(b, 0, b.length);
		} else if (piece instanceof ByteArray) {
			ByteArray a = (ByteArray) piece;
			writeBytes(a.getBytes(), a.getOffset(), a.getLength());
		} else if (piece instanceof ByteBuffer) {
			writeByteBuffer((ByteBuffer) piece);
		} else if (piece instanceof Buffer) {
			writeByteBuffer(((Buffer) piece).getByteBuffer());
		} else {
			throw new IOException("cannot send a " + piece.getClass().getName());
		}
	}

	protected void writeBytes(byte[] b, int offset, int length) throws IOException {
		out.write(b, offset, length);
	}

	/**
	 * Sends the remaining bytes of the buffer, moving its position to its limit.
	 */
	protected void writeByteBuffer(ByteBuffer buffer) throws IOException {
		if (buffer.hasArray()) {
			out.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
			buffer.position(buffer.limit());
		} else {
			byte[] tmp = new byte[Math.min(buffer.remaining(), 8192)];
			while (buffer.hasRemaining()) {
				int n = Math.min(tmp.length, buffer.remaining());
				buffer.get(tmp, 0, n);
				out.write(tmp, 0, n);
			}
		}
	}

	protected void flushOutput() throws IOException {
		out.flush();
	}

	// ---- closing

	public boolean isClosed() {
		return closed;
	}

	public void close(Exception e) {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
		}
		Selector s = selector;
		if (s != null)
			s.removeSelectItem(this);
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignore) {
		}
		if (contentReader != null)
			contentReader.close();
		if (contentWriter != null)
			contentWriter.close();
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + (socket == null ? "unconnected" : String.valueOf(socket.getRemoteSocketAddress())) + "]";
	}
}
