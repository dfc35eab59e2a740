/*
 * Runs the operations of one session in order on one pool thread, taking them from a blocking
 * queue. Each operation is authorized before it is executed. A private EmptyOperation instance
 * ends the loop when close queues it. If an operation fails, the error is reported on that
 * operation and the whole session is closed.
 */
package jeus.server.nodecontroller;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import jeus.io.impl.StreamHandlerImpl;
import jeus.security.spi.LoginService;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.operation.EmptyOperation;
import jeus.server.nodecontroller.operation.Operation;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

/**
 * It reads operations from queue and executes them.
 */
public class OperationExecutor implements Runnable {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.nodecontroller");
	private StreamHandlerImpl streamHandler;
	private JeusServer server;
	private BlockingQueue<Operation> operationQueue;
	private NodeControllerSession session;
	private AtomicBoolean closed = new AtomicBoolean(false);
	/**
	 * This end marker is matched by identity, so no operation offered from outside can stop the
	 * loop.
	 */
	private Operation END_OPERATION;
	private Operation currentOperation = null;

	public OperationExecutor(StreamHandlerImpl streamHandler, JeusServer server,
			NodeControllerSession session) {
		this.streamHandler = streamHandler;
		this.server = server;
		this.session = session;
		this.END_OPERATION = new EmptyOperation(session);
		operationQueue = new LinkedBlockingQueue<Operation>();
	}

	public void offer(Operation operation) {
		operationQueue.offer(operation);
		logger.log(Level.INFO, operation + " offered");
	}

	public void run() {
		Operation nextOperation = null;
		try {
			while (!closed.get()) {
				boolean readyToExecute = true;
				nextOperation = operationQueue.take();

				if (nextOperation == END_OPERATION) {
					return;
				}

				// Suppose an operation without delayed auth arrives first with only its opcode:
				// authorize runs, but readyToExecute is true and false, which is false. It is
				// executed when it is taken again with its data, since it is then already
				// authorized. An operation with delayed auth is executed as soon as authorize
				// succeeds, and is skipped if authorize does not succeed.
				if (!nextOperation.isAuthorized()) {
					nextOperation.authorize(streamHandler);
					readyToExecute = nextOperation.isAuthorized()
							&& nextOperation.needDelayedAuth();
				}

				if (readyToExecute) {
					currentOperation = nextOperation;
					logger.log(Level.INFO, currentOperation + " starts");
					nextOperation.execute(streamHandler, server);
					logger.log(Level.INFO, currentOperation + " finished");
				}
			}
		} catch (Exception e) {
			if(logger.isLoggable(JeusMessage_Manager._233_LEVEL))
				logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
			if (nextOperation != null) {
				nextOperation.handleError(streamHandler, e);
				// This is cleared because session.close calls close(e) on this executor, and that
				// call would otherwise report the same error a second time.
				currentOperation = null;
			}
			session.close(e);
		}
	}

	public void close(Exception e) {
		if (e != null && currentOperation != null) {
			currentOperation.handleError(streamHandler, e);
			currentOperation = null;
		}

		try {
			LoginService.logout();
		} catch (Exception ex) {
			// ignored.
		}

		// Since close can be reached twice, for example from run's error path through
		// session.close, compareAndSet queues the end marker only once.
		if (closed.compareAndSet(false, true)) {
			operationQueue.offer(END_OPERATION);
		}
	}
}
