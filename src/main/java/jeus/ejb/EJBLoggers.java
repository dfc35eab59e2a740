package jeus.ejb;

import jeus.util.logging.JeusLogger;

/**
 * The loggers of the EJB engine: the common "jeus.ejb" logger and its named children.
 */
public final class EJBLoggers {
	public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

	private EJBLoggers() {
	}

	public static JeusLogger getLogger(String name) {
		return (JeusLogger) JeusLogger.getLogger(name);
	}
}
