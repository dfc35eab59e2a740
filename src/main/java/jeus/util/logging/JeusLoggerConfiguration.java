/*
 * Applies one logging element to a logger through configure: it takes the element's level,
 * parent-handler flag and filter, then replaces the handler list with handlers built from the
 * element in document order. Default file paths are kept in the map shared with JeusLogger, so a
 * path registered here also reaches the server logger "jeus", whether it exists already or is made
 * later. The file-handler factory and the formatter are chosen by the configLogger overload, which
 * is how the access log gets its own handler class and line format.
 */
package jeus.util.logging;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.UserLogType;

/**
 * Sets loggers up from the logging elements of the configuration files (system-logging,
 * user-logging, access-log...): their level, whether they pass records on to their parent's
 * handlers, their filter, and their handlers (console, file, smtp, socket and user handlers).
 * <p>
 * A relative directory is taken under JeusProperties.JEUS_LOG_HOME. A file handler without a file
 * name writes to the default file of its logger (defaultLoggerSetting, name -> {file name without
 * ".log", directory}) or of the nearest ancestor that has one.
 */
public class JeusLoggerConfiguration {

	/**
	 * The same map object as JeusLogger.defaultFilePaths, not a copy; code here reads and writes
	 * it only while holding its own lock.
	 */
	public static final HashMap defaultLoggerSetting = JeusLogger.defaultFilePaths;

	private static final HandlerFactory fileHandlerFactory = new HandlerFactory() {
		// The formatter argument is not used here because setFileHandler installs the formatter
		// afterwards through setUp.
		public FileHandler createFileHandler(Formatter formatter) {
			return new FileHandler();
		}
	};

	/**
	 * Registers the default files of the server's loggers, all in the node's directory under the
	 * log home: the server log JeusServer.log, the user log and the web access and user logs.
	 */
	public static void setDefaultFilePath() {
		// The two servlet files go one level deeper, in a "servlet" subdirectory of this node
		// directory.
		String dir = JeusProperties.JEUS_LOG_HOME + File.separator + VirtualDNS.LOCAL_VIRTUALNAME;
		setDefaultFilePath("jeus", new String[] { "JeusServer", dir });
		setDefaultFilePath("jeus.systemuser", new String[] { "UserLog", dir });
		setDefaultFilePath("jeus.webaccess", new String[] { "access", dir + File.separator + "servlet" });
		setDefaultFilePath("jeus.systemuser.webuser", new String[] { "user", dir + File.separator + "servlet" });
	}

	/**
	 * The path is stored before the logger lookup, so a logger made between the two steps still
	 * finds it through JeusLogger.addHandler.
	 */
	public static void setDefaultFilePath(String loggerName, String[] path) {
		synchronized (defaultLoggerSetting) {
			defaultLoggerSetting.put(loggerName, path);
		}
		JeusLogger logger;
		// Locks Logger.class as JeusLogger.getLogger does, so the lookup cannot interleave with a
		// logger being registered.
		synchronized (Logger.class) {
			logger = (JeusLogger) JeusLogger.loggerMap.get(loggerName);
		}
		// For an existing logger the handler is attached only when it is "jeus" and has no
		// FileHandler yet; calling again adds no second file.
		if (logger != null)
			JeusLogger.addDefaultFileHandler(logger);
	}

	public static void configLogger(JeusLogger logger, SystemLoggingType logging) throws Exception {
		// The flag is passed only when the element sets it; null leaves the logger's current
		// setting unchanged.
		configure(logger, logging.getLevel(), logging.isSetUseParentHandlers() ? Boolean.valueOf(logging.isUseParentHandlers()) : null,
				logging.getFilterClass(),
				logging.getHandler(), fileHandlerFactory, new SimpleFormatter());
	}

	public static void configLogger(JeusLogger logger, UserLogType logging) throws Exception {
		configure(logger, logging.getLevel(), logging.isSetUseParentHandlers() ? Boolean.valueOf(logging.isUseParentHandlers()) : null,
				logging.getFilterClass(),
				logging.getHandler(), fileHandlerFactory, new SimpleFormatter());
	}

	/**
	 * The access log: its file handlers are AccessFileHandlers and all its handlers use the given
	 * access formatter.
	 */
	public static void configLogger(JeusLogger logger, AccessLogType logging, AccessFormatter formatter) throws Exception {
		configure(logger, logging.getLevel(), logging.isSetUseParentHandlers() ? Boolean.valueOf(logging.isUseParentHandlers()) : null,
				logging.getFilterClass(),
				logging.getHandler(), AccessHandlerFactory.handlerFactory, formatter);
	}

	private static void configure(JeusLogger logger, Object level, Object useParentHandlers, Object filterClass,
			HandlerType handlerType, HandlerFactory factory, Formatter formatter) throws Exception {
		// A level from a "NAME.level" system property, held as the predefined level, wins over the
		// configuration file.
		if (level != null && logger.getPredefinedLevel() == null)
			logger.setLevel(toLevel(level));
		if (useParentHandlers != null)
			logger.setUseParentHandlers(((Boolean) useParentHandlers).booleanValue());
		if (filterClass != null)
			logger.setFilter((Filter) newInstance(filterClass.toString()));
		// With no handler element the logger keeps the handlers it has; only level, flag and
		// filter change.
		if (handlerType == null)
			return;

		Handler[] old = logger.getHandlers();
		for (int i = 0; i < old.length; i++) {
			logger.removeHandler(old[i]);
			// The shared console handler is removed but not closed, because other loggers and
			// console tools may still write to it.
			if (old[i] != JeusLogger.getDefaultConsoleHandler())
				old[i].close();
		}
		List handlers = handlerType.getConsoleHandlerOrFileHandlerOrSmtpHandler();
		for (Iterator it = handlers.iterator(); it.hasNext();) {
			Object type = it.next();
			if (type instanceof HandlerType.ConsoleHandler) {
				addConsoleHandler(logger, (HandlerType.ConsoleHandler) type, formatter);
			} else if (type instanceof FileHandlerType) {
				FileHandler handler = factory.createFileHandler(formatter);
				// Example: for "jeus.systemuser.app" with no entry of its own this gives
				// {"UserLog", node dir}, so a file handler without a file name writes UserLog.log
				// there.
				String[] path = defaultPath(logger.getName());
				setFileHandler((FileHandlerType) type, path[1], path[0] + ".log", handler, formatter);
				logger.addHandler(handler);
			} else if (type instanceof SmtpHandlerType) {
				SmtpHandler handler = new SmtpHandler();
				setSmtpHandler((SmtpHandlerType) type, handler, formatter);
				logger.addHandler(handler);
			} else if (type instanceof HandlerType.SocketHandler) {
				SocketHandler handler = new SocketHandler();
				setSocketHandler((HandlerType.SocketHandler) type, handler, formatter);
				logger.addHandler(handler);
			} else if (type instanceof HandlerType.UserHandler) {
				addUserHandler(logger, (HandlerType.UserHandler) type);
			}
		}
	}

	private static String[] defaultPath(String loggerName) {
		synchronized (defaultLoggerSetting) {
			// Drops the last dotted segment each pass: "jeus.webaccess.x", then "jeus.webaccess",
			// then "jeus", and stops after a name with no dot.
			for (String name = loggerName; name != null;) {
				String[] path = (String[]) defaultLoggerSetting.get(name);
				if (path != null)
					return path;
				int dot = name.lastIndexOf('.');
				name = dot < 0 ? null : name.substring(0, dot);
			}
		}
		// Without any registered ancestor the file is named after the logger itself and lies
		// directly in the log home.
		return new String[] { loggerName, JeusProperties.JEUS_LOG_HOME };
	}

	/**
	 * The level of the logging element becomes the level of the shared console handler that the
	 * server logger starts with.
	 */
	public static void setDefaultConsoleHandler(SystemLoggingType logging) {
		// Without a level in the element the console handler keeps whatever level it had.
		if (logging.getLevel() != null)
			JeusLogger.getDefaultConsoleHandler().setLevel(toLevel(logging.getLevel()));
	}

	public static void addFileHandler(JeusLogger logger, FileHandlerType type, String directory, String fileName,
			Formatter formatter) throws Exception {
		FileHandler handler = new FileHandler();
		setFileHandler(type, directory, fileName, handler, formatter);
		logger.addHandler(handler);
	}

	public static void addConsoleHandler(JeusLogger logger, HandlerType.ConsoleHandler type, Formatter formatter) throws Exception {
		ConsoleHandler handler = new ConsoleHandler();
		setConsoleHandler(type, handler, formatter);
		logger.addHandler(handler);
	}

	/**
	 * A handler of the class the element names, with the formatter class it names (else a
	 * SimpleFormatter).
	 */
	public static void addUserHandler(JeusLogger logger, HandlerType.UserHandler type) throws Exception {
		Handler handler = (Handler) newInstance(type.getHandlerClass());
		setUserHandler(type, handler);
		logger.addHandler(handler);
	}

	/**
	 * Sets a file handler up from the element: its file is the element's file name, else fileName,
	 * in directory; with a valid day or hour its pattern gets the date part.
	 */
	public static void setFileHandler(FileHandlerType type, String directory, String fileName, Handler handler,
			Formatter formatter) throws Exception {
		// An empty file name counts as missing. An absolute file name ignores directory; a
		// relative one goes under directory, itself resolved by resolveDirectory.
		String file = type.getFileName() != null && type.getFileName().length() > 0 ? type.getFileName() : fileName;
		if (!new File(file).isAbsolute())
			file = resolveDirectory(directory) + File.separator + file;
		// A value of 0 or below for both turns off the date part in attachTimePattern.
		int validDay = AbstractJeusHandler.intValue(type.getValidDay(), 0);
		int validHour = AbstractJeusHandler.intValue(type.getValidHour(), 0);
		HashMap map = commonProperties(type.getLevel(), type.getEncoding());
		map.put("pattern", attachTimePattern(validDay, file, validHour));
		// Append is true unless the element explicitly sets it to false.
		map.put("append", Boolean.valueOf(!type.isSetAppend() || type.isAppend()));
		map.put("bufferSize", new Integer(AbstractJeusHandler.intValue(type.getBufferSize(), 0)));
		map.put("validDay", new Integer(validDay));
		map.put("validHour", new Integer(validHour));
		setUp(handler, type.getName(), type.getFilterClass(), formatter, map);
	}

	public static void setConsoleHandler(HandlerType.ConsoleHandler type, Handler handler, Formatter formatter) throws Exception {
		setUp(handler, type.getName(), type.getFilterClass(), formatter, commonProperties(type.getLevel(), type.getEncoding()));
	}

	public static void setSmtpHandler(SmtpHandlerType type, Handler handler, Formatter formatter) throws Exception {
		HashMap map = commonProperties(type.getLevel(), type.getEncoding());
		map.put("smtpHost", type.getSmtpHostAddress());
		map.put("from", type.getFromAddress());
		map.put("to", type.getToAddress());
		map.put("cc", type.getCcAddress());
		map.put("bcc", type.getBccAddress());
		setUp(handler, type.getName(), type.getFilterClass(), formatter, map);
	}

	public static void setSocketHandler(HandlerType.SocketHandler type, Handler handler, Formatter formatter) throws Exception {
		HashMap map = commonProperties(type.getLevel(), type.getEncoding());
		map.put("address", type.getAddress());
		map.put("port", type.getPort());
		setUp(handler, type.getName(), type.getFilterClass(), formatter, map);
	}

	public static void setUserHandler(HandlerType.UserHandler type, Handler handler) throws Exception {
		// A JeusFormatter gets an empty property map here, since a user handler element carries no
		// formatter properties.
		Formatter formatter = type.getFormatterClass() != null ? (Formatter) newInstance(type.getFormatterClass())
				: new SimpleFormatter();
		if (formatter instanceof JeusFormatter)
			((JeusFormatter) formatter).setProperty(new HashMap());
		setUp(handler, type.getName(), type.getFilterClass(), formatter, commonProperties(type.getLevel(), type.getEncoding()));
	}

	private static HashMap commonProperties(Object level, String encoding) {
		HashMap map = new HashMap();
		if (level != null)
			map.put("level", toLevel(level));
		if (encoding != null)
			map.put("encoding", encoding);
		return map;
	}

	private static void setUp(Handler handler, String name, String filterClass, Formatter formatter, HashMap map) throws Exception {
		// The formatter is set before setProperty, so a JeusHandler already has it while it
		// applies its properties.
		handler.setFormatter(formatter);
		if (filterClass != null)
			handler.setFilter((Filter) newInstance(filterClass));
		if (handler instanceof JeusHandler) {
			((JeusHandler) handler).setName(name);
			((JeusHandler) handler).setProperty(map);
		} else {
			// A handler that is not a JeusHandler gets only level and encoding; keys such as
			// pattern, smtpHost or port have no effect on it, and it gets no name.
			if (map.get("level") != null)
				handler.setLevel((Level) map.get("level"));
			if (map.get("encoding") != null)
				handler.setEncoding((String) map.get("encoding"));
		}
	}

	private static String resolveDirectory(String directory) {
		// A null directory means the log home itself.
		if (directory == null)
			return JeusProperties.JEUS_LOG_HOME;
		return new File(directory).isAbsolute() ? directory : JeusProperties.JEUS_LOG_HOME + File.separator + directory;
	}

	/**
	 * logs/a.log with a valid day gives logs/a_%d{yyyyMMdd}.log, with a valid hour
	 * logs/a_%d{yyyyMMdd_HH}.log.
	 */
	static String attachTimePattern(int validDay, String fileName, int validHour) {
		if (validDay <= 0 && validHour <= 0)
			return fileName;
		// When both are set the hour form wins, since a file valid for hours needs the hour in its
		// name.
		String time = validHour > 0 ? "_%d{yyyyMMdd_HH}" : "_%d{yyyyMMdd}";
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
		int dot = fileName.lastIndexOf('.');
		// Example: "logs.d/app" with a valid day gives slash 6 and dot 4, so the part is appended
		// to give "logs.d/app_%d{yyyyMMdd}". A leading dot, as in "logs/.x", is also treated as
		// having no extension.
		if (dot <= slash + 1)
			return fileName + time;
		return fileName.substring(0, dot) + time + fileName.substring(dot);
	}

	/**
	 * The file name that attachTimePattern was given.
	 */
	public static String detachTimePattern(int validDay, String pattern, int validHour) {
		// A null pattern or a handler without rotation is returned unchanged, because
		// attachTimePattern added nothing in those cases.
		if (pattern == null || (validDay <= 0 && validHour <= 0))
			return pattern;
		return FileHandler.removeTimePattern(pattern);
	}

	private static Level toLevel(Object level) {
		// A Level object is used as it is; any other value is parsed from its string form by
		// JeusLevel.parse.
		return level instanceof Level ? (Level) level : JeusLevel.parse(String.valueOf(level));
	}

	private static Object newInstance(String className) throws Exception {
		// The thread's context loader is tried first so that filter, handler and formatter classes
		// visible only to it can be loaded; the loader of this class is used when the thread has
		// none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = JeusLoggerConfiguration.class.getClassLoader();
		// The class is initialized and built through its public no-argument constructor; the
		// caller casts the result, so a class of the wrong type fails there with a
		// ClassCastException.
		return Class.forName(className, true, loader).newInstance();
	}
}
