package jeus.server.filetransfer;

import java.util.concurrent.Executor;

import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.security.base.Subject;
import jeus.server.filetransfer.operation.Operation;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;

/**
 * One connection of the file transfer. The operations read from it (FileTransferMessageCreator)
 * come here: each one that has work to do runs in the pool, under the subject the connection
 * logged in with; the pieces of a file only hand their data on while they are read.
 */
public class FileTransferSession implements StreamContentReceiver {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.filetransfer");

	private final Executor executor;
	private StreamHandler streamHandler;
	private volatile Operation currentOperation;
	private volatile Subject subject;
	private volatile boolean closed;

	public FileTransferSession(Executor executor) {
		this.executor = executor;
	}

	public void setStreamHandler(StreamHandler streamHandler) {
		this.streamHandler = streamHandler;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	/** The operation whose data is being read ends with its last piece. */
	public void nullifyCurrentOperation() {
		currentOperation = null;
	}

	@Override
	public void receiveContent(Object content, StreamHandlerImpl handler, byte[] piggybackData) {
		receive((Operation) content, handler);
	}

	@Override
	public void receiveContent(Object content, StreamHandler handler, byte[] piggybackData) {
		receive((Operation) content, handler);
	}

	private void receive(Operation operation, StreamHandler handler) {
		if (streamHandler == null)
			streamHandler = handler;
		operation.setStreamHandler(streamHandler);
		if (!operation.needToExecuteOperation())
			return;
		currentOperation = operation;
		try {
			executor.execute(operation);
		} catch (RuntimeException e) {
			operation.handleError(e);
			close(e);
		}
	}

	@Override
	public void receiveException(Exception e, StreamHandlerImpl handler) {
		receiveException(e, (StreamHandler) handler);
	}

	@Override
	public void receiveException(Exception e, StreamHandler handler) {
		// a client closing its connection is no error of the session; its operation is told
		if (!closed && !(e instanceof java.io.EOFException) && logger.isLoggable(JeusMessage_Server._215_LEVEL))
			logger.log(JeusMessage_Server._215_LEVEL, JeusMessage_Server._215, e);
		Operation operation = currentOperation;
		if (operation != null)
			operation.handleError(e);
		close(e);
	}

	public void close(Exception e) {
		if (closed)
			return;
		closed = true;
		if (streamHandler != null)
			streamHandler.close(e);
	}

	@Override
	public void writeDone() {
	}
}
