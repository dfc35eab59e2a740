package jeus.util.logging;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.properties.JeusLoggerProperties;

/**
 * The server's logger. Besides the java.util.logging methods it logs the entries of the message
 * catalogs (jeus.util.message.JeusMessage_*): log(JeusMessage_X._N_LEVEL, JeusMessage_X._N, args)
 * publishes an ErrorLogRecord whose message is the entry's pattern with {0}, {1}... filled from
 * args; a Throwable given as the last argument is also the record's thrown exception.
 * <p>
 * Loggers are made and cached by getLogger(name). A level given as the system property
 * "NAME.level" for the logger or one of its dotted ancestors is its predefined level, which the
 * logging configuration does not override.
 */
public class JeusLogger extends Logger implements Journal {

	protected static final Map loggerMap = new HashMap();

	/**
	 * Default file of a logger: name -> {file name without ".log", directory}. Filled by
	 * JeusLoggerConfiguration.setDefaultFilePath.
	 */
	static final HashMap defaultFilePaths = new HashMap();

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final HashSet configurableLoggers = new HashSet();

	private static ConsoleHandler defaultConsoleHandler;

	/** Set for the servlet loggers. */
	boolean printEnvRoot;

	private Level predefinedLevel;

	private SmtpHandler smtpHandler;

	protected JeusLogger(String name) {
		super(name, null);
	}

	public static Logger getLogger(String name) {
		synchronized (Logger.class) {
			JeusLogger logger = (JeusLogger) loggerMap.get(name);
			if (logger != null) {
				return logger;
			}
			if (JeusLoggerProperties.INIT_ERR_MSGS_EAGER && !ErrorMsgManager.inited) {
				try {
					ErrorMsgManager.init();
				} catch (Throwable t) {
					throw new JeusRuntimeException("fail to initailized Error Message Manager", t);
				}
			}
			return initializeLogger(name, newInstance(name));
		}
	}

	/**
	 * The logger named after the class.
	 */
	public static Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * Registers a new logger under its name: its ancestors that have a predefined level are made
	 * first, its own predefined level is set, and its default handlers are attached.
	 */
	public static Logger initializeLogger(String name, JeusLogger logger) {
		String predefinedLevelString = null;
		int ix = 1;
		while (true) {
			int ix2 = name.indexOf(".", ix);
			String pname = ix2 < 0 ? name : name.substring(0, ix2);
			String level = getLogLevel(pname);
			if (level != null) {
				predefinedLevelString = level;
				if (ix2 >= 0)
					getLogger(pname);
			}
			if (ix2 < 0)
				break;
			ix = ix2 + 1;
		}

		LogManager.getLogManager().addLogger(logger);
		loggerMap.put(name, logger);

		if (predefinedLevelString != null) {
			Level predefinedLevel = JeusLevel.parse(predefinedLevelString);
			logger.setPredefinedLevel(predefinedLevel);
			setAllHandlerLevel(predefinedLevel, Logger.getLogger(""));
		} else {
			setLevelWithParentLogger(logger);
		}
		addHandler(name, logger);
		return logger;
	}

	protected static JeusLogger newInstance(String name) {
		return new JeusLogger(name);
	}

	/**
	 * The predefined level of the named logger: the system property "NAME.level", or null.
	 */
	static String getLogLevel(String name) {
		try {
			return System.getProperty(name + ".level");
		} catch (SecurityException e) {
			return null;
		}
	}

	static void setAllHandlerLevel(Level level, Logger logger) {
		Handler[] handlers = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].setLevel(level);
		}
	}

	/**
	 * A logger without a predefined level keeps no level of its own and takes its nearest
	 * ancestor's; only a logger without any ancestor gets INFO.
	 */
	static void setLevelWithParentLogger(JeusLogger logger) {
		if (logger.getParent() == null && logger.getLevel() == null) {
			logger.setLevel(Level.INFO);
		}
	}

	/**
	 * Attaches the handlers a logger starts with. The server logger "jeus" writes to the console
	 * and, once JeusLoggerConfiguration.setDefaultFilePath has given it one, to its default file;
	 * it does not pass its records on to the root logger's handlers.
	 */
	static void addHandler(String name, JeusLogger logger) {
		if (!name.equals("jeus"))
			return;
		logger.addHandler(getDefaultConsoleHandler());
		logger.setUseParentHandlers(false);
		addDefaultFileHandler(logger);
	}

	/**
	 * Gives the server logger "jeus" its default file once one is set, also when the logger was
	 * made before (JeusServer.main sets the path after the first classes made it).
	 */
	static void addDefaultFileHandler(JeusLogger logger) {
		String[] path = (String[]) defaultFilePaths.get(logger.getName());
		Handler[] handlers = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i] instanceof FileHandler)
				return;
		}
		if (path != null && logger.getName().equals("jeus")) {
			try {
				logger.addHandler(createDefaultFileHandler(path));
			} catch (Exception e) {
				logger.log(Level.WARNING, "fail to open the log file " + path[1] + File.separator + path[0] + ".log", e);
			}
		}
	}

	static FileHandler createDefaultFileHandler(String[] path) throws Exception {
		FileHandler handler = new FileHandler();
		handler.setName("FileHandler");
		HashMap map = new HashMap();
		map.put("pattern", path[1] + File.separator + path[0] + ".log");
		map.put("append", Boolean.TRUE);
		handler.setProperty(map);
		return handler;
	}

	static synchronized ConsoleHandler getDefaultConsoleHandler() {
		if (defaultConsoleHandler == null) {
			defaultConsoleHandler = new ConsoleHandler();
			defaultConsoleHandler.setName("ConsoleHandler");
		}
		return defaultConsoleHandler;
	}

	/**
	 * The logger of a command-line tool: it writes to the console only.
	 */
	public static JeusLogger createDefaultConsoleJeusLogger(String name) {
		JeusLogger logger = (JeusLogger) getLogger(name);
		Handler[] handlers = logger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			logger.removeHandler(handlers[i]);
		}
		logger.addHandler(getDefaultConsoleHandler());
		logger.setUseParentHandlers(false);
		return logger;
	}

	public static JeusLogger[] getChilden(String name) {
		List list = new ArrayList();
		synchronized (Logger.class) {
			Iterator it = loggerMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				if (((String) e.getKey()).startsWith(name + "."))
					list.add(e.getValue());
			}
		}
		return (JeusLogger[]) list.toArray(new JeusLogger[list.size()]);
	}

	public static String[] getLoggerNames() {
		String[] names;
		synchronized (Logger.class) {
			names = (String[]) loggerMap.keySet().toArray(new String[0]);
		}
		Arrays.sort(names);
		return names;
	}

	public static synchronized void addConfigurableLoggerList(String name) {
		configurableLoggers.add(name);
	}

	public static synchronized void removeConfigurableLoggerList(String name) {
		configurableLoggers.remove(name);
	}

	public static synchronized HashSet getConfigurableLoggers() {
		return new HashSet(configurableLoggers);
	}

	public void setPredefinedLevel(Level level) {
		predefinedLevel = level;
		setLevel(level);
	}

	public Level getPredefinedLevel() {
		return predefinedLevel;
	}

	/**
	 * Drops this logger's own level, predefined or set, so that it takes its ancestor's.
	 */
	public void resetLevelSetting() {
		predefinedLevel = null;
		setLevel(null);
	}

	/**
	 * The numeric levels of jeus.util.Logger: 0 FATAL, 1 NOTICE, 2 INFORMATION, 3 DEBUG; above
	 * that everything is logged.
	 */
	public void setLogLevel(int level) {
		setLevel(toLevel(level));
	}

	/**
	 * Logs the catalog entry code (a JeusMessage_X._N) at level (its _N_LEVEL).
	 */
	public void log(Level level, int code, Object... args) {
		if (!isLoggable(level))
			return;
		log(createRecord(level, code, args));
	}

	public void logp(Level level, String sourceClass, String sourceMethod, int code, Object... args) {
		if (!isLoggable(level))
			return;
		ErrorLogRecord record = createRecord(level, code, args);
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		log(record);
	}

	private ErrorLogRecord createRecord(Level level, int code, Object[] args) {
		// (code, new Object[] {...}, throwable): the array holds the arguments, the throwable follows
		if (args != null && args.length == 2 && args[0] instanceof Object[] && args[1] instanceof Throwable) {
			Object[] inner = (Object[]) args[0];
			Object[] flat = new Object[inner.length + 1];
			System.arraycopy(inner, 0, flat, 0, inner.length);
			flat[inner.length] = args[1];
			args = flat;
		}
		ErrorLogRecord record = new ErrorLogRecord(level, code, args);
		if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable)
			record.setThrown((Throwable) args[args.length - 1]);
		record.setLoggerName(getName());
		return record;
	}

	public void dev(String msg) {
		log(JeusLevel.DEV, msg);
	}

	public void debug(String msg) {
		log(JeusLevel.DEBUG, msg);
	}

	public void debug(String msg, Throwable t) {
		log(JeusLevel.DEBUG, msg, t);
	}

	public void debug(Throwable t) {
		log(JeusLevel.DEBUG, String.valueOf(t), t);
	}

	public void log(String msg) {
		log(Level.INFO, msg);
	}

	public void log(String msg, Throwable t) {
		log(Level.INFO, msg, t);
	}

	/*
	 * The forms of jeus.util.Logger: a numeric level (0 FATAL, 1 NOTICE, 2 INFORMATION, 3 DEBUG)
	 * and a message of the numbered message list.
	 */

	public void log(String msg, int level) {
		log(toLevel(level), msg);
	}

	public void log(String msg, Throwable t, int level) {
		log(toLevel(level), msg, t);
	}

	public void log(int msgID, int level) {
		if (isLoggable(toLevel(level)))
			log(toLevel(level), ErrorMsgManager.getLocalizedString(msgID));
	}

	public void log(int msgID, String arg, int level) {
		if (isLoggable(toLevel(level)))
			log(toLevel(level), ErrorMsgManager.getLocalizedString(msgID, arg));
	}

	public void log(int msgID, String[] args, int level) {
		if (isLoggable(toLevel(level)))
			log(toLevel(level), ErrorMsgManager.getLocalizedString(msgID, args));
	}

	public void log(int msgID, Throwable t, int level) {
		if (isLoggable(toLevel(level)))
			log(toLevel(level), ErrorMsgManager.getLocalizedString(msgID), t);
	}

	public void log(int msgID, String arg, Throwable t, int level) {
		if (isLoggable(toLevel(level)))
			log(toLevel(level), ErrorMsgManager.getLocalizedString(msgID, arg), t);
	}

	public void log(int msgID, String[] args, Throwable t, int level) {
		if (isLoggable(toLevel(level)))
			log(toLevel(level), ErrorMsgManager.getLocalizedString(msgID, args), t);
	}

	private static Level toLevel(int level) {
		switch (level) {
		case 0: return JeusLevel.FATAL;
		case 1: return JeusLevel.NOTICE;
		case 2: return JeusLevel.INFORMATION;
		case 3: return JeusLevel.DEBUG;
		default: return Level.ALL;
		}
	}

	/**
	 * Writes msg and a line end as it is, whatever the level, to the handlers this logger's
	 * records reach: a console tool's output, or lines already formatted elsewhere.
	 */
	public void directLog(String msg) {
		directLog2(msg + LINE_SEPARATOR, true);
	}

	public void directLog(Throwable t) {
		directLog2(stackTrace(t), true);
	}

	public void directLog(String msg, Throwable t) {
		directLog2(msg + LINE_SEPARATOR + stackTrace(t), true);
	}

	/**
	 * Writes text as it is, without a line end; the stream handlers flush when flush is true.
	 * Handlers that are not stream handlers get it as an INFO record.
	 */
	public void directLog2(String text, boolean flush) {
		for (Logger l = this; l != null; l = l.getUseParentHandlers() ? l.getParent() : null) {
			Handler[] handlers = l.getHandlers();
			for (int i = 0; i < handlers.length; i++) {
				if (handlers[i] instanceof StreamHandler)
					((StreamHandler) handlers[i]).writeDirect(text, flush);
				else if (!(handlers[i] instanceof SmtpHandler))
					handlers[i].publish(new LogRecord(Level.INFO, text));
			}
		}
	}

	private static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public void flush() {
		Handler[] handlers = getHandlers();
		for (int i = 0; i < handlers.length; i++)
			handlers[i].flush();
	}

	/**
	 * Closes and removes this logger's own handlers.
	 */
	public void close() {
		Handler[] handlers = getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			removeHandler(handlers[i]);
			if (handlers[i] != defaultConsoleHandler)
				handlers[i].close();
		}
	}

	public void setSmtpHandler(SmtpHandler handler) {
		this.smtpHandler = handler;
	}

	/**
	 * Mails msg through the SMTP handler set on this logger, or else the first one among its
	 * handlers; does nothing when there is none.
	 */
	public void sendEmailNotification(Level level, String msg) {
		sendEmailNotification(level, null, msg);
	}

	public void sendEmailNotification(String subject, String msg) {
		sendEmailNotification(Level.SEVERE, subject, msg);
	}

	public void sendEmailNotification(Level level, String subject, String msg) {
		sendEmailNotification(level, subject, msg, null);
	}

	/**
	 * Mails msg (with the stack trace of t) under subject, or the default subject when it is
	 * null.
	 */
	public void sendEmailNotification(Level level, String subject, String msg, Throwable t) {
		SmtpHandler handler = smtpHandler;
		if (handler == null) {
			Handler[] handlers = getHandlers();
			for (int i = 0; i < handlers.length && handler == null; i++) {
				if (handlers[i] instanceof SmtpHandler)
					handler = (SmtpHandler) handlers[i];
			}
		}
		if (handler != null)
			handler.sendEmailNotification(level, subject, msg, t);
	}
}
