/*
 * Reads framed messages from a stream as a resumable state machine. The reader first sizes the
 * buffer to the header length that the dispatcher config reports. Once those bytes are in, it
 * takes the header, sizes the buffer to the body length the config derives from that header, and
 * takes the body. Finally it builds a TCPMessage with lengths and path parts read from the header.
 * readState, header and body persist between calls.
 */
package jeus.servlet.connector.protocol.tcp;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.WebStreamContentReader;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.util.message.JeusMessage_WebContainer10;

public class TCPWebStreamContentReader extends WebStreamContentReader implements TCPMessageConstant {

	private TCPDispatcherConfig dispatcherConfig;

	private byte[] header;
	private byte[] body;

	/**
	 * Holds the current step between calls, so a partial read resumes where it stopped.
	 */
	private int readState = GUARANTEE_HEADER;

	public TCPWebStreamContentReader(StreamHandlerImpl streamHandler, StreamContentBuffer buffer,
			TCPDispatcherConfig dispatcherConfig) {
		super(streamHandler, buffer);
		this.dispatcherConfig = dispatcherConfig;
	}

	// Reads a fixed-length header, then a body whose length the header gives, then builds the message.
	public Object readMessage() throws Exception {
		// Becomes false when readBuffer returns false. The loop then exits with null, leaving
		// readState at PUT_HEADER or PUT_BODY so the next call retries the same read.
		boolean motor = true;

		try {
			while (!isClosed() && motor) {
				switch (readState) {
				case GUARANTEE_HEADER:
					int headerLen = dispatcherConfig.getHeaderLength();
					// A header length of zero or less cannot frame a message, so it is logged and
					// thrown.
					if (headerLen > 0) {
						buffer.resetBuffer(headerLen);
						readState = PUT_HEADER;
						this.header = null;
					} else {
						// FIXME 적절성 확인필요
						IOException ie = new IOException("failed to read a message");

						if (logger.isLoggable(JeusMessage_WebContainer10._10203_LEVEL)) {
							logger.log(JeusMessage_WebContainer10._10203_LEVEL, JeusMessage_WebContainer10._10203,
									new Object[] { streamHandler.toString(), String.valueOf(headerLen) }, ie);
						}

						throw ie;
					}
					break;
				case PUT_HEADER:
					motor = buffer.readBuffer();
					if (motor) {
						readState = GET_HEADER;
					}
					break;
				case GET_HEADER:
					this.header = buffer.readByteArrayFromBuffer();
					readState = GUARANTEE_BODY;
					break;
				case GUARANTEE_BODY:
					// The body size comes from the header. A body length of zero or less is
					// rejected as well, so every message needs a body.
					int bodyLen = dispatcherConfig.getBodyLength(header);
					if (bodyLen > 0) {
						buffer.resetBuffer(bodyLen);
						readState = PUT_BODY;
						this.body = null;
					} else {
						// FIXME 적절성 확인필요
						IOException ie = new IOException("failed to read a message");

						if (logger.isLoggable(JeusMessage_WebContainer10._10204_LEVEL)) {
							logger.log(JeusMessage_WebContainer10._10204_LEVEL, JeusMessage_WebContainer10._10204,
									new Object[] { streamHandler.toString(), String.valueOf(bodyLen) }, ie);
						}

						throw ie;
					}
					break;
				case PUT_BODY:
					motor = buffer.readBuffer();
					if (motor) {
						readState = GET_BODY;
					}
					break;
				case GET_BODY:
					this.body = buffer.readByteArrayFromBuffer();
					readState = RETURN_MESSAGE;
					break;
				case RETURN_MESSAGE:
					TCPMessage message = new TCPMessage();
					message.setHeader(header);
					message.setBody(body);

					message.setHeaderLength(dispatcherConfig.getHeaderLength());
					// The config is asked for the body length again here, so it must give the same
					// value for the same header.
					message.setContentLength(dispatcherConfig.getBodyLength(header));

					message.setContextPath(dispatcherConfig.getContextPath(header));
					message.setServletPath(dispatcherConfig.getServletPath(header));
					message.setPathInfo(dispatcherConfig.getPathInfo(header));

					this.header = null;
					this.body = null;
					// Clears the stored bytes and resets the state, so the next call starts a
					// fresh header.
					this.readState = GUARANTEE_HEADER;

					return message;
				default:
					// FIXME 적절성 확인필요
					IOException ie = new IOException("failed to read a message");

					if (logger.isLoggable(JeusMessage_WebContainer10._10205_LEVEL)) {
						logger.log(JeusMessage_WebContainer10._10205_LEVEL, JeusMessage_WebContainer10._10205,
								new Object[] { streamHandler.toString(), String.valueOf(readState) }, ie);
					}

					throw ie;
				}
			}
		} catch (Exception e) {
			throw e;
		}

		// Reached when the stream is closed or readBuffer returned false.
		return null;
	}

	/**
	 * Besides the superclass close, this drops the config and any partial bytes and resets the
	 * state to the start.
	 */
	public void close() {
		super.close();
		this.dispatcherConfig = null;
		this.header = null;
		this.body = null;
		this.readState = GUARANTEE_HEADER;
	}
}
