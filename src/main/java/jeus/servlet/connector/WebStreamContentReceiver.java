package jeus.servlet.connector;

import java.util.logging.Level;

import jeus.io.handler.StreamContentReceiver;
import jeus.io.impl.StreamHandlerImpl;
import jeus.util.logging.JeusLogger;

/**
 * Hands each message that a web connection reads to a processor task of the connector, which its
 * pipeline then runs with the connection and the message as task context.
 */
public class WebStreamContentReceiver implements StreamContentReceiver {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

	private final WebConnector connector;

	public WebStreamContentReceiver(WebConnector connector) {
		this.connector = connector;
	}

	public void receiveContent(Object content, StreamHandlerImpl handler, byte[] piggybackData) {
		ProcessorTask task = connector.getProcessorTask();
		task.setTaskContext(new TaskContext(handler, content));
		task.execute();
	}

	/**
	 * The connection has already been closed for the exception.
	 */
	public void receiveException(Exception e, StreamHandlerImpl handler) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "web connection " + handler + " closed", e);
		}
	}
}
