/*
 * Hands out JeusLogger instances by class name, optionally giving each instance index its own log
 * file. Whether a class gets separate files is read from the LogManager property
 * "<classname>.fpi"; without it, the plain class-named logger is returned.
 */
package jeus.jms.common.logger;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jeus.util.JeusBootstrapProperties;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

public class JMSLogger {
	
	public static JeusLogger getLogger(String classname) {
		return getLogger(classname, 0);
	}
	
	@SuppressWarnings("unchecked")
	public static JeusLogger getLogger(Class c) {
		return getLogger(c.getName());
	}
	
	@SuppressWarnings("unchecked")
	public static JeusLogger getLogger(Class c, int index) {
		return getLogger(c.getName(), index);
	}
	
	public static JeusLogger getLogger(String classname, int index) {
		
		// When the property is "yes" (any case), the logger name becomes "<classname>.<index>",
		// for example "Foo.2" for index 2.
		String propKey = classname + ".fpi";
		LogManager lm = LogManager.getLogManager();
		String isFilePerInstance = lm.getProperty(propKey);
		Logger logger = null;
		if (isFilePerInstance != null && "yes".equalsIgnoreCase(isFilePerInstance)) {
			classname += "." + index;
			logger = JeusLogger.getLogger(classname);
			Handler[] handlers = logger.getHandlers();
			// A file handler is added only when the logger has none, so repeated calls for the
			// same name do not open a second file.
			if (handlers.length == 0) {
				java.lang.String fileName = null;
				try {
					fileName = JeusBootstrapProperties.JEUS_HOME + File.separatorChar+"logs" + File.separatorChar + classname;
					logger.addHandler(new FileHandler(fileName));
				} catch (IOException e) {
					// If the file cannot be created, the failure is logged and the logger is still
					// returned without a file handler.
					logger.log(JeusLevel.NOTICE, "cannot create a file `" + fileName + "'.", e);
				}
			}				

		} else {
			logger = JeusLogger.getLogger(classname);
		}
		// Parent handlers stay on in both branches, so records also reach the parent loggers as
		// well as any per-instance file.
		logger.setUseParentHandlers(true);
		
		return (JeusLogger) logger;
	}

}
