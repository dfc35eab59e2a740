package jeus.util.logging;

import java.util.logging.Formatter;

/**
 * Makes the file handlers of a logging configuration, so that a kind of logger (the access log)
 * can write its files through its own FileHandler subclass.
 */
public interface HandlerFactory {

	FileHandler createFileHandler(Formatter formatter);
}
