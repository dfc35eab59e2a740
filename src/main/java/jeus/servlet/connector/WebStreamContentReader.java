package jeus.servlet.connector;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentReader;
import jeus.io.impl.StreamHandlerImpl;
import jeus.util.logging.JeusLogger;

/**
 * Base of the readers that cut a web connection's bytes into the messages of its protocol. Once
 * closed, readMessage of the subclasses stops. processing is set while a request of the
 * connection is being served, blockingEnabled once the connection may be read in blocking mode.
 */
public abstract class WebStreamContentReader implements StreamContentReader {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

	protected StreamHandlerImpl streamHandler;
	protected StreamContentBuffer buffer;
	protected volatile boolean processing;
	protected volatile boolean blockingEnabled;
	private volatile boolean closed;

	public WebStreamContentReader(StreamHandlerImpl streamHandler, StreamContentBuffer buffer) {
		this.streamHandler = streamHandler;
		this.buffer = buffer;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Web protocols carry no piggybacked data.
	 */
	public Object getPiggybackData(byte[] data) throws IOException {
		return null;
	}

	public void close() {
		closed = true;
		if (buffer != null) {
			buffer.close();
			buffer = null;
		}
		streamHandler = null;
	}

	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	public boolean isBlockingEnabled() {
		return blockingEnabled;
	}

	public void setBlockingEnabled(boolean blockingEnabled) {
		this.blockingEnabled = blockingEnabled;
	}
}
