/*
 * Writes error and diagnostic lines to the stream Logger opens, filters them by a severity number,
 * and can send entries to separate logs per destination. Each line starts with a bracketed
 * timestamp and usually the level. Stack traces sit between marker lines. checkLogFile runs after
 * each write so that dated files roll over. Overloads that take a DestinationImpl either forward
 * to a cached child ErrorLogger or fall back to the matching overload on this one. A process-wide
 * default instance serves callers that have no logger of their own.
 */
package jeus.jms.common.logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

import javax.jms.JMSException;

import jeus.jms.common.jms.destination.DestinationImpl;
import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;

public class ErrorLogger extends Logger {
	/**
	 * Marker lines written before and after each stack trace so that trace text can be told apart
	 * from ordinary entries.
	 */
	private static final String EXCEPTION_START = "<<__Exception>>";
	private static final String EXCEPTION_END = "<<__!Exception>>";
	
	private static ErrorLogger defaultLogger = null;
	
	/**
	 * Only entries whose level number is at or below this are written; with the default NOTICE
	 * (1), calls at level 2 or higher are dropped.
	 */
	private int logLevel = NOTICE;
	@SuppressWarnings("unused")
	private int notifyLevel = 0;

	/**
	 * Read once at class initialization; when true, every log method returns before writing
	 * anything.
	 */
	private static final boolean ignoreErrorLog = (ThreadPool.getBooleanParamValue("jeus.jms.server.ignoreErrorLog", false));
	
	boolean logByDestination = false;
	/**
	 * Filled lazily by getLogger and never emptied, so one child logger and its stream stay alive
	 * for each destination name seen.
	 */
	private Hashtable destinationLoggerTable;// destination name(key) : ErrorLogger(value)

	public ErrorLogger(String parentDirPath, int bsize) {
		this(parentDirPath, "errorlog", bsize, -1, false);
	}

	public ErrorLogger(String parentDirPath, String logTypeString,
			int bsize, int days, boolean isAbsolute) {
		super(parentDirPath, logTypeString, bsize, days, isAbsolute);
		// System.getProperty returns null when the property is unset; the NullPointerException
		// from equalsIgnoreCase is caught below, which leaves logByDestination false.
		try{
			String pv = System.getProperty("jeus.jms.common.logger.logByDestination");
			logByDestination = pv.equalsIgnoreCase("true") ? true:false;
        }catch(Exception ex){
            // property not set: keep logging to the shared log
        }
        
		destinationLoggerTable = new Hashtable();
	}

	public ErrorLogger(String parentDirPath, String logTypeString,
			int bsize, int days) {
		this(parentDirPath, logTypeString, bsize, days, false);
	}
	
	/**
	 * Lazily creates a stdout logger when none was set; setDefaultLogger replaces it for all later
	 * callers.
	 */
	public static ErrorLogger getErrorLogger(){
		if(defaultLogger == null){
			defaultLogger = new ErrorLogger(null, 0);
		}
			return defaultLogger;
	}
	
	public static void setDefaultLogger(ErrorLogger logger){
		defaultLogger = logger;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * Has no level check and always writes 0 as the level in the prefix; e must be non-null
	 * because printStackTrace dereferences it.
	 */
	public void log(int msgID, Throwable e) {
		if (ignoreErrorLog)
			return;
		
		Date d = new Date();
		String date = new StringBuffer()
				.append("[")
				.append(df.format(d))
				.append("][")
				.append(0)
				.append("] ")
				.toString();
		out.println(date + ErrorMsgManager.getLocalizedString(msgID));
		printStackTrace(e);
		checkLogFile();
	}

	/**
	 * Logs at INFORMATION (2), so with the default logLevel of NOTICE this message is dropped
	 * until setLogLevel(2) or higher is called.
	 */
	public void log(String directMessage) {
		log(directMessage, 2);
	}
	
	public void log(String directMessage, int level) {
		if (ignoreErrorLog)
			return;
		
		if (level <= logLevel) {
			Date d = new Date();
			String date = new StringBuffer()
					.append("[")
					.append(df.format(d))
					.append("][")
					.append(level)
					.append("] ")
					.toString();
			out.println(date + directMessage);
			checkLogFile();
		}
	}
	
	public void log(DestinationImpl destination, String directMessage) {
		if (ignoreErrorLog)
			return;
		
		// The child logger keeps its own logLevel, starting at NOTICE, so setLogLevel on this
		// logger does not reach it.
		if(logByDestination) {
			ErrorLogger logger = getLogger(destination.getName());
			logger.log(directMessage);
		}
		else {
			log(directMessage);
		}
	}

	public void log(String directMessage, Throwable e) {
		log(directMessage, 2, e);
	}

	public void log(String directMessage, int level, Throwable e) {
		if (ignoreErrorLog)
			return;
		
		if (level <= logLevel) {
			Date d = new Date();
			String date = new StringBuffer()
					.append("[")
					.append(df.format(d))
					.append("][")
					.append(level)
					.append("] ")
					.toString();
			out.println(date + directMessage);
			printStackTrace(e);
			checkLogFile();
		}
	}
	
	public void log(Throwable e, int level) {
		if (ignoreErrorLog)
			return;

		if (level <= logLevel) {
			Date d = new Date();
			String date = new StringBuffer()
					.append("[")
					.append(df.format(d))
					.append("][")
					.append(level)
					.append("] ")
					.toString();
			out.println(date);
			printStackTrace(e);
			checkLogFile();
		}
	}

	/**
	 * Uses DEBUG (3), so it is written only when logLevel is at least 3.
	 */
	public void log(Throwable e) {
		log(e, 3);
	}

	public void log(int msgID, int level) {
		if (ignoreErrorLog)
			return;
		
		if (level <= logLevel) {
			String logMsg = new StringBuffer()
					.append("[")
					.append(df.format(new Date()))
					.append("][")
					.append(level)
					.append("] ")
					.append(ErrorMsgManager.getLocalizedString(msgID))
					.toString();
			out.println(logMsg);
			checkLogFile();
		}
	}

	public void log(int msgID, String[] args, int level) {
		if (ignoreErrorLog)
			return;
		
		if (level <= logLevel) {
			String logMsg = new StringBuffer()
					.append("[")
					.append(df.format(new Date()))
					.append("][")
					.append(level)
					.append("] ")
					.append(ErrorMsgManager.getLocalizedString(msgID, (Object[])args))
					.toString();
			out.println(logMsg);
			checkLogFile();
		}
	}
	
	public void log(DestinationImpl destination, int msgID, String[] args, int level) {
		if (ignoreErrorLog)
			return;
		
		if(logByDestination) {
			ErrorLogger logger = getLogger(destination.getName());
			logger.log(msgID, args, level);
		}
		else {
			log(msgID, args, level);
		}
	}
	
	public void log(DestinationImpl destination, String message, int level) {
		if (ignoreErrorLog)
			return;
		
		if(logByDestination) {
			ErrorLogger logger = getLogger(destination.getName());
			logger.log(message, level);
		}
		else {
			log(message, level);
		}
	}

	public void log(int msgID, Throwable e, int level) {
		if (ignoreErrorLog)
			return;
		
		if (level <= logLevel) {
			String logMsg = new StringBuffer()
					.append("[")
					.append(df.format(new Date()))
					.append("][")
					.append(level)
					.append("] ")
					.append(ErrorMsgManager.getLocalizedString(msgID))
					.toString();
			out.println(logMsg);
			printStackTrace(e);
			checkLogFile();
		}
	}
	
	public void log(DestinationImpl destination, int msgID, Throwable e, int level) {
		if (ignoreErrorLog)
			return;
		
		if(logByDestination) {
			ErrorLogger logger = getLogger(destination.getName());
			logger.log(msgID, e, level);
		}
		else {
			log(msgID, e, level);
		}
	}

	public void log(int msgID, String[] args, Throwable e, int level) {
		if (ignoreErrorLog)
			return;
		
		if (level <= logLevel) {
			String logMsg = new StringBuffer()
					.append("[")
					.append(df.format(new Date()))
					.append("][")
					.append(level)
					.append("] ")
					.append(ErrorMsgManager.getLocalizedString(msgID, (Object[])args))
					.toString();			
			out.println(logMsg);
			printStackTrace(e);
			checkLogFile();
		}
	}

	/**
	 * A null e throws after the start marker has already been written, leaving no end marker.
	 */
	private void printStackTrace(Throwable e) {
		out.println(EXCEPTION_START);
		e.printStackTrace(out);
		out.println(EXCEPTION_END);
	}

	/**
	 * Returns the trace text, followed by the linked exception's trace when t is a JMSException
	 * that has one.
	 */
	private String stackTraceToString(Throwable t) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos, true);

		t.printStackTrace(pw);
		if (t instanceof JMSException) {
			Throwable root = ((JMSException) t).getLinkedException();
			if (root != null) {
				root.printStackTrace(pw);
			}
		}
		return baos.toString();
	}

	/**
	 * Builds the prefix as "[date] level " rather than the "[date][level] " form used by the other
	 * overloads.
	 */
	public void log(int msgID, String[] args, Throwable e, int level,
			boolean notify) {
		if (ignoreErrorLog)
			return;
		
		String logMsg = null;
		if (level <= logLevel) {
			logMsg = new StringBuffer()
					.append("[")
					.append(df.format(new Date()))
					.append("] ")
					.append(level).append(" ")
					.append(ErrorMsgManager.getLocalizedString(msgID, (Object[])args))
					.toString();
			out.println(logMsg);			 
			printStackTrace(e);
			checkLogFile();
		}
	}
	
	/**
	 * Creates the child on first use with the same directory, buffer size, days and absolute flag,
	 * and a type string of logTypeString-destinationName, so errorlog with destination Q1 becomes
	 * errorlog-Q1; in relative mode with days above 0 it writes under its own subdirectory.
	 */
	private ErrorLogger getLogger(String destinationName) {
		ErrorLogger logger = (ErrorLogger)destinationLoggerTable.get(destinationName);
		if(logger == null) {
			logger = new ErrorLogger(parentDirPath, logTypeString + "-" + destinationName, bufferSize, days, isAbsolute);
			destinationLoggerTable.put(destinationName, logger);
		}
		return logger;
	}
	
}
