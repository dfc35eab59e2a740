/*
 * Connects one client connection to one OperationExecutor. The executor is created on the first
 * received operation and started on the shared thread pool, and every parsed operation is queued
 * to it. On a read error, an offer failure, or an external close, the session closes the executor,
 * then the stream, and finally removes itself from the controller's session set.
 */
package jeus.server.nodecontroller;

import java.util.concurrent.Executor;

import jeus.io.handler.StreamContentReceiver;
import jeus.io.impl.StreamHandlerImpl;
import jeus.server.JeusServer;
import jeus.server.nodecontroller.operation.Operation;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

/**
 *	Receives operations from a NodeManager client and hands them to an {@link OperationExecutor}.
 */
public class NodeControllerSession implements StreamContentReceiver {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.nodecontroller");
	private NodeController nodeController;
	/**
	 * This stays null until the first operation arrives, so closing before that only closes the
	 * stream and unregisters.
	 */
	private OperationExecutor operationExecutor = null;
	private StreamHandlerImpl streamHandler = null;
	private Executor executor;
	private JeusServer server;
	
	/**
	 *	Constructs a Session for a controller Client.
	 *	Called by {@link NodeController#onSocket(java.net.Socket)}.
	 */
	public NodeControllerSession(NodeController nodeController,
			JeusServer server, Executor executor) {
		this.nodeController = nodeController;
		this.server = server;
		this.executor = executor;
	}

	/**
	 * Offers the operation received from the client to the {@link OperationExecutor}, starting it on the first call.
	 */
	@Override
	public void receiveContent(Object data, StreamHandlerImpl streamHandler,
			byte[] piggybackData) {

		// Only the first handler seen is kept, and close uses it.
		if (this.streamHandler == null) {
			this.streamHandler = streamHandler;
		}

		if (operationExecutor == null) {
			operationExecutor = new OperationExecutor(streamHandler, server,
					this);
			// The executor's run loop occupies a pool thread until its queue receives the end
			// marker.
			executor.execute(operationExecutor);
		}

		try {
			operationExecutor.offer((Operation) data);
		} catch (Exception e) {
			if(logger.isLoggable(JeusMessage_Manager._233_LEVEL))
				logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
			close(e);
		}
	}

	/**
	 * Closing the executor first lets the running operation report e before the stream is closed.
	 * When e is null, as from NodeController.unexport, no operation error is reported.
	 */
	public void close(Exception e) {
		if (operationExecutor != null) {
			operationExecutor.close(e);
		}

		if (streamHandler != null) {
			streamHandler.close(e);
		}

		nodeController.unregisterSession(this);
	}

	@Override
	public void receiveException(Exception e, StreamHandlerImpl streamHandler) {
		if(logger.isLoggable(JeusMessage_Manager._233_LEVEL))
			logger.log(JeusMessage_Manager._233_LEVEL, JeusMessage_Manager._233, e);
		close(e);
	}

	@Override
	public void writeDone() {
	}
}
