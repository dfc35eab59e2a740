package jeus.io.impl.nio.handler;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

import jeus.io.handler.StreamContentHandlerCreator;
import jeus.io.handler.StreamContentReceiver;

/**
 * A NIO connection over SSL: what is read from the channel is unwrapped and what is written is
 * wrapped by an SSL engine (SSLEngineChannel).
 */
public class SecureNIOStreamHandler extends NIOStreamHandlerImpl implements SSLEngineChannel.RawIO {

	private final SSLEngineChannel ssl;

	public SecureNIOStreamHandler(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator,
			SSLEngine engine, int writeLimit, int writeRestart, int writeRepeat) {
		super(receiver, handlerCreator, writeLimit, writeRestart, writeRepeat);
		this.ssl = new SSLEngineChannel(engine, this);
	}

	/**
	 * A connection that takes over the SSL state of another one over the same socket (the
	 * handshake done and the bytes already read stay with it).
	 */
	public SecureNIOStreamHandler(StreamContentReceiver receiver, StreamContentHandlerCreator handlerCreator,
			SecureNIOStreamHandler previous) {
		super(receiver, handlerCreator, previous.getWriteLimit(), previous.getWriteRestart(), 0);
		this.ssl = previous.ssl;
	}

	public SSLEngine getSSLEngine() {
		return ssl.getEngine();
	}

	public int read(ByteBuffer dst) throws IOException {
		return ssl.read(dst);
	}

	protected void writeByteBuffer(ByteBuffer buffer) throws IOException {
		ssl.write(buffer);
	}

	public int readRaw(ByteBuffer dst) throws IOException {
		return super.read(dst);
	}

	public void writeRaw(ByteBuffer src) throws IOException {
		super.writeByteBuffer(src);
	}

	public void close(Exception e) {
		ssl.close();
		super.close(e);
	}
}
