/*
 * Logger for web access entries. log wraps a request, a response and a processing time in a
 * JeusAccessRecord. getLogger returns a cached logger from loggerMap under a lock, optionally
 * initialises error messages first, and otherwise builds one and passes it to initializeLogger.
 * initializeLogger walks the dotted prefixes of the name to find the nearest configured level,
 * registers the logger, then applies that level or the parent's level and adds handlers.
 */
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.servlet.engine.HttpServletResponseImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.properties.JeusLoggerProperties;

public class AccessLogger extends JeusLogger {

	public static final String ACCESS_LOGGER_NAME = "jeus.webaccess";

	protected AccessLogger(String name) {
		super(name);
	}


	public void log(HttpServletRequestImpl request, HttpServletResponseImpl response, long processing) {

		JeusAccessRecord record = new JeusAccessRecord(request, response, processing);
		this.log(record);
	}

	/**
	 * Caches the class object used as the lock in getLogger; it is always Logger.class.
	 */
	static Class loggerClass;
	public static Logger getLogger(String name) {
		Class c;
		if (loggerClass == null) {
			c = Logger.class;
			loggerClass = c;
		} else {
			c = loggerClass;
		}
		
		// Lookup and creation happen under one lock, so concurrent calls for the same name get a
		// single instance.
		synchronized (c) {
			JeusLogger logger = (JeusLogger) loggerMap.get(name);
			if (logger != null) { 
				return logger;
			}
			
			if (JeusLoggerProperties.INIT_ERR_MSGS_EAGER && ! ErrorMsgManager.inited) {
				try {
					ErrorMsgManager.init();
				} catch (Throwable t) {
					throw new JeusRuntimeException("fail to initailized Error Message Manager", t);
				}
			}
			
			return initializeLogger(name, newInstance(name));			
		}
	}
	

	public static Logger initializeLogger(String name, JeusLogger logger) {

		String predefinedLevelString = null;
		String loggerLevel;

		if (name.startsWith("jeus.servlet")) {
			logger.printEnvRoot = true;
		}

		// For "jeus.webaccess.x" the loop checks "jeus", then "jeus.webaccess", then the full
		// name; a later match overrides an earlier one. Starting at 1 means a dot at index 0 is
		// not taken as a separator.
		int ix = 1;
		while (true) {
			int ix2 = name.indexOf(".", ix);
			if (ix2 < 0) {
				loggerLevel = getLogLevel(name);
				if ( loggerLevel != null) {
					predefinedLevelString = loggerLevel;
				}
				break;
			}

			String pname = name.substring(0, ix2);

			loggerLevel = getLogLevel(pname);
			if ( loggerLevel != null) {
				predefinedLevelString = loggerLevel;
				// Each prefix that has a configured level also gets its own logger created.
				getLogger(pname);
			}

			ix = ix2 + 1;
		}

		// The logger is registered and cached before its level is set.
		LogManager.getLogManager().addLogger(logger);
		loggerMap.put(name, logger);

		if( predefinedLevelString != null ) {
			Level predefinedLevel = JeusLevel.parse( predefinedLevelString );
			logger.setPredefinedLevel(predefinedLevel);
			// The configured level is also applied to the handlers of the root logger.
			setAllHandlerLevel( predefinedLevel, Logger.getLogger("") );
		} else {
			// With no configured level on any prefix, the level comes from the parent logger.
			setLevelWithParentLogger(logger);
		}
		addHandler(name, logger);
		return logger;
	}

	protected static JeusLogger newInstance(String name) {
		// Any name that starts with "jeus.webaccess", including longer names, gets an
		// AccessLogger.
		if (name.startsWith( ACCESS_LOGGER_NAME )) {
			return new AccessLogger(name);
		} else {
			return new JeusLogger(name);
		}
	}
}
