/*
 * Creates loggers for the tmax webt library. Each createLogger call takes the JeusLogger named by
 * the context and attaches one handler. That handler is a file handler built from the directory,
 * file name, buffer size and day count given to the constructor, or a System.out stream handler
 * when no file name is set. Both paths share returnJournal, which sets the formatter, the levels
 * and the handler.
 */
package jeus.external.tmax;

import java.io.File;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import jeus.util.logging.FileHandler;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Journal;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.StreamHandler;

public class JournalFactory implements tmax.webt.util.JournalFactory 
{
    private int logLevel;
    private String logDir;
    private String fileName;
    private int bufferSize;
    private int validDays;

    public JournalFactory(int logLevel, String logDir, String fileName, int bufferSize, int validDays) {
        this.logLevel = logLevel;
        this.logDir = logDir;
        this.fileName = fileName;
        this.bufferSize = bufferSize;
        this.validDays = validDays;
    }

    public Journal createLogger(String contextName) 
    {
        // Any exception while building the file logger, such as one from the file handler's
        // setProperty, falls back to a System.out logger with buffer size 0, so a Journal is still
        // returned.
        try {
            return fileName != null
                    ? createFileLogger(contextName, logDir, fileName, bufferSize, validDays)
                    : createStreamLogger(contextName, System.out, 0);
        } 
        catch (Exception e) 
        {
            return createStreamLogger(contextName, System.out, 0);
        }
    }

    public Journal createFileLogger(String contextName, String logdir, String logFile, int buffersize, int validDays) throws Exception {
        Map map = getProperty(logdir, logFile, buffersize, validDays);

        FileHandler handler = new FileHandler();
        handler.setProperty(map);

        return returnJournal(handler, contextName);
    }

    public Journal createStreamLogger(String contextName, OutputStream out, int buffersize) {
        StreamHandler handler = new SimpleStreamHandler(out, buffersize);

        return returnJournal(handler, contextName);
    }
    
	/**
	 * Builds the handler properties. With validDays 7, logdir "/logs" and logFile "webt.log", the
	 * pattern is "/logs/webt_%d{7}.log". A name with no dot, such as "webt", gets ".log" added and
	 * gives the same result. With validDays of zero or less, the pattern is just "/logs/webt.log".
	 */
	private Map getProperty(String logdir, String logFile, int buffersize, int validDays) 
	{
		HashMap map = new HashMap();
		
		map.put("append", Boolean.TRUE);

		if (validDays > 0) 
		{
			int pos = logFile.lastIndexOf(".");
			String prefix = pos < 0 ? logFile : logFile.substring(0, pos);
			String postfix = pos < 0 ? ".log" : logFile.substring(pos);
			map.put("pattern", 
				new StringBuffer().append(logdir).append(File.separator).append(prefix).append("_%d{").append(validDays).append("}").append(postfix).toString());
		}
		else 
		{
			map.put("pattern", new StringBuffer().append(logdir).append(File.separator).append(logFile).toString());
		}
		
		map.put("bufferSize", new Integer(buffersize));
		map.put("validDay", new Integer(validDays));

		return map;
	}
    
	private Journal returnJournal(StreamHandler handler, String contextName)
	{
		SimpleFormatter formatter = new SimpleFormatter();
		formatter.setProperty(Collections.EMPTY_MAP);

		handler.setFormatter(formatter);
		// The handler lets every record through, so the logger level set from logLevel below
		// decides which records are written.
		handler.setLevel(Level.ALL);
		
		JeusLogger logger = (JeusLogger) JeusLogger.getLogger(contextName);
		// Disabling parent handlers keeps records from also going to the handlers of parent
		// loggers.
		logger.setUseParentHandlers(false);
		logger.setLogLevel(logLevel);
		logger.addHandler(handler);

		return logger;
	}

	/**
	 * Stream handler for the System.out path. Its property and name setters do nothing, and its
	 * name is always WEBT_LOG_HANDLER.
	 */
	private class SimpleStreamHandler extends StreamHandler 
	{
		public SimpleStreamHandler(OutputStream out, int buffersize) 
		{
			setOutputStream(out, buffersize);
		}
    
		public void setProperty(Map propertyMap) throws Exception 
		{
		}

		public void setName(String name) 
		{
		}

		public String getName() 
		{
			return "WEBT_LOG_HANDLER";
		}
	}
}
