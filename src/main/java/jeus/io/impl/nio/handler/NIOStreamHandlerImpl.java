package jeus.io.impl.nio.handler;

import java.io.IOException;
import java.nio.channels.SelectionKey;

import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.impl.StreamHandlerImpl14;

/**
 * A connection of a NIO selector (selector type 1): its channel is non-blocking, and when data
 * has come in the selector has its reader read the messages that are complete, on a read thread.
 * While they are read the selector does not watch the connection for reads. writeLimit,
 * writeRestart and writeRepeat are the write settings of the connection (bytes that may wait to be
 * sent, the level at which writing goes on, tries of a stalled write).
 */
public class NIOStreamHandlerImpl extends StreamHandlerImpl14 implements NIOStreamHandler {

	private final int writeLimit;
	private final int writeRestart;
	private final int writeRepeat;

	private SelectionKey key;
	/** The operations the connection is to be watched for when it is not being read. */
	private int interestOps = SelectionKey.OP_READ;
	private boolean reading = false;

	public NIOStreamHandlerImpl(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator,
			int writeLimit, int writeRestart, int writeRepeat) {
		super(receiver, handlerCreator, 1);
		this.writeLimit = writeLimit;
		this.writeRestart = writeRestart;
		this.writeRepeat = writeRepeat;
		if (writeRepeat > 0)
			writeTimeout = writeTimeout * writeRepeat;
	}

	public NIOStreamHandlerImpl(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator,
			int writeLimit, int writeRestart) {
		this(receiver, handlerCreator, writeLimit, writeRestart, 0);
	}

	public NIOStreamHandlerImpl(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator) {
		this(receiver, handlerCreator, 0, 0, 0);
	}

	public int getWriteLimit() {
		return writeLimit;
	}

	public int getWriteRestart() {
		return writeRestart;
	}

	/**
	 * Called by the NIO selector when it registers the channel.
	 */
	public synchronized void setSelectionKey(SelectionKey key) {
		this.key = key;
		key.interestOps(reading ? interestOps & ~SelectionKey.OP_READ : interestOps);
	}

	public synchronized SelectionKey getSelectionKey() {
		return key;
	}

	public synchronized void addEventOp(int op) {
		interestOps |= op;
		updateKey();
	}

	public synchronized void removeEventOp(int op) {
		interestOps &= ~op;
		updateKey();
	}

	public void register() throws IOException {
		addEventOp(SelectionKey.OP_READ);
	}

	public void deregister(boolean blocking) throws IOException {
		SelectionKey k;
		synchronized (this) {
			k = key;
			key = null;
		}
		if (k != null) {
			k.cancel();
			k.selector().wakeup();
		}
		java.nio.channels.SocketChannel channel = socket == null ? null : socket.getChannel();
		if (!blocking || channel == null)
			return;
		// the channel leaves the selector on its next select; until then it cannot block
		for (int i = 0;; i++) {
			try {
				channel.configureBlocking(true);
				return;
			} catch (java.nio.channels.IllegalBlockingModeException e) {
				if (i == 200)
					throw new IOException("channel is still registered: " + socket);
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					throw new IOException("interrupted", ie);
				}
			}
		}
	}

	private void updateKey() {
		if (key == null || !key.isValid())
			return;
		key.interestOps(reading ? interestOps & ~SelectionKey.OP_READ : interestOps);
		key.selector().wakeup();
	}

	/**
	 * Called by the selector thread when the channel is readable: stops watching reads and
	 * returns false if a read is already going on.
	 */
	public synchronized boolean startReading() {
		if (reading)
			return false;
		reading = true;
		updateKey();
		return true;
	}

	/**
	 * Reads the complete messages, then has the selector watch the connection again.
	 */
	public void readReady() {
		try {
			if (contentReader != null)
				contentReader.eventOccurred(SELECTION_KEY_EVENT.READ);
			readAvailable();
		} finally {
			synchronized (this) {
				reading = false;
				updateKey();
			}
		}
	}

	public void close(Exception e) {
		super.close(e);
		SelectionKey k = getSelectionKey();
		if (k != null) {
			k.cancel();
			k.selector().wakeup();
		}
	}
}
