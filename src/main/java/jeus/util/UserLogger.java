package jeus.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log of application events (an exception a message-driven bean threw, say), kept apart from
 * the server's own log under the logger USER_LOGGER_NAME, whose level and handlers the
 * user-logging configuration sets.
 */
public class UserLogger {
	public static final String USER_LOGGER_NAME = "jeus.userlog";

	private static Logger getLogger() {
		return Logger.getLogger(USER_LOGGER_NAME);
	}

	/** Logs an event of source (an engine and a bean, say) with the exception it raised. */
	public static void notifyEvent(String source, Throwable event) {
		Logger logger = getLogger();
		if (logger.isLoggable(Level.SEVERE))
			logger.log(Level.SEVERE, "[" + source + "] " + event, event);
	}

	public static void flush() {
		Handler[] handlers = getLogger().getHandlers();
		for (int i = 0; i < handlers.length; i++)
			handlers[i].flush();
	}

	public static void close() {
		Logger logger = getLogger();
		Handler[] handlers = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].close();
			logger.removeHandler(handlers[i]);
		}
	}
}
