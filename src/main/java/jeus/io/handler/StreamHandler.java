package jeus.io.handler;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

import jeus.io.Selector;
import jeus.io.buffer.Buffer;

/**
 * One connection of the I/O layer. What is written goes through the connection's
 * StreamContentWriter, which turns it into the bytes to send; what comes in is read by its
 * StreamContentReader and handed, message by message, to its StreamContentReceiver.
 */
public interface StreamHandler {

	void setSocket(Socket socket) throws IOException;

	Socket getSocket();

	/**
	 * Adds this connection to the selector, which from then on has its messages read.
	 */
	void registerTo(Selector selector) throws IOException;

	void write(Object toBeWritten) throws IOException;

	void write(ByteBuffer toBeWritten) throws IOException;

	void write(Buffer toBeWritten) throws IOException;

	void write(byte[] bytes) throws IOException;

	void write(byte[] bytes, int offset, int length) throws IOException;

	/**
	 * Sends the remaining bytes of the buffers as they are, without the content writer.
	 */
	void writeInternal(ByteBuffer[] buffers) throws IOException;

	boolean isClosed();

	/**
	 * Closes the connection; e is the cause, or null for an orderly close.
	 */
	void close(Exception e);
}
