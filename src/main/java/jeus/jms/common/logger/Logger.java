/*
 * Opens the file or console stream that the log subclasses print to, and moves to a new dated file
 * once enough days have passed. The constructor picks the target from parentDirPath, isAbsolute
 * and days. createLogStream then wraps an appending file stream in an auto-flushing PrintWriter
 * held in out. Subclasses call checkLogFile after each write; it flushes and, when rotation is on,
 * asks invalidLogFile whether to switch files through createNewLogger.
 */
package jeus.jms.common.logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
	protected PrintWriter out;
	protected int days;
	protected String parentDirPath;
	protected boolean isAbsolute;
	protected int bufferSize;
	protected boolean noBuffering = false;
	protected String logTypeString;
	
	public static final int FATAL = 0;
	public static final int NOTICE = 1;
	public static final int INFORMATION = 2;
	public static final int DEBUG = 3;
	public static final int DEV = 4;
	public static final String[] logLevelString = { "FATAL", "NOTICE", "INFORMATION", "DEBUG", "DEV"};
	/**
	 * Indexes logLevelString in toString, so it must stay between 0 and 4.
	 */
	protected int logLevel = DEBUG;
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	protected File logDir;
	protected String logFileName;
	protected File logFile;
	/**
	 * Stays -1, which turns rotation off, unless the constructor takes the dated-file branch;
	 * createNewLogger sets it back to -1 when it ends up on stdout.
	 */
	protected int validDays = -1;
	protected int lastCreatedDay;
	public static SimpleDateFormat fn = new SimpleDateFormat("MMddyyyy");
	public static final String logFilePostFix = ".log";

	protected Logger(String parentDirPath, String logTypeString,
			int bsize, int days, boolean isAbsolute) {
		this.parentDirPath = parentDirPath;
		this.logTypeString = logTypeString;
		if(parentDirPath != null) {
			try {
				// In absolute mode parentDirPath is the directory and logTypeString is the file
				// name itself, with no date suffix and no rotation.
				if(isAbsolute) {
					logDir = new File(parentDirPath);
					if(!logDir.exists() || logDir.isFile()) {
						logDir.mkdirs();
					}
					logFile = new File(logDir, logTypeString);
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
				} else {	
					// With days above 0 the file is logTypeString_<MMddyyyy>.log inside a
					// subdirectory named logTypeString, and rotation is enabled.
					if(days > 0) {
						String logDirPath = parentDirPath + File.separator + logTypeString;
						logDir = new File(logDirPath);
						if (!logDir.exists() || logDir.isFile()) {
							logDir.mkdirs();
						}
	
						logFileName = logTypeString;
						Calendar cal = Calendar.getInstance();
						String suffix = fn.format(cal.getTime());
						logFile = new File(logDir, logFileName + "_"+ suffix + logFilePostFix);
						lastCreatedDay = cal.get(Calendar.DAY_OF_YEAR);
						validDays = days;
					} else {
						logDir = new File(parentDirPath);
						if(!logDir.exists() || logDir.isFile()) {
							logDir.mkdirs();
						}
	
						// Without rotation every entry goes to one fixed logTypeString_default.log
						// file.
						logFile = new File(logDir, logTypeString + "_default" + logFilePostFix);
					}
				}
				this.days = days;
				this.bufferSize = bsize;
				// bsize 0 picks the default BufferedOutputStream size plus a flush on each
				// checkLogFile; other values become the buffer size, so a negative one throws
				// IllegalArgumentException, which the IOException catch does not handle.
				if (bsize == 0) {
					noBuffering = true;
				}
				createLogStream(logFile, noBuffering, bufferSize);
			} catch (IOException ioe) {
				String msg = new StringBuffer()
						.append("Error: Getting Log file(")
						.append(logFile.toString())
						.append("): ")
						.append(ioe.getMessage())
						.toString();
	
				System.out.println(msg);
				ioe.printStackTrace();
				// Any IOException leaves the logger writing to stdout with logFile null, so close
				// will not close System.out.
				out = new PrintWriter(System.out, true);
				logFile = null;
			}
		} else {
			out = new PrintWriter(System.out, true);
			logFile = null;
		}
	}

	/**
	 * Needs logFileName, which only the dated-file branch sets. If the new file cannot be opened
	 * it reopens the previous one; if that also fails it falls back to stdout and sets validDays
	 * to -1 so that no further rotation is tried.
	 */
	protected synchronized void createNewLogger() {
		File lastFile = logFile;
		try {
			out.close();
			Calendar cal = Calendar.getInstance();
			String suffix = fn.format(cal.getTime());
			logFile = new File(logDir, logFileName + "_" + suffix
					+ logFilePostFix);
			lastCreatedDay = cal.get(Calendar.DAY_OF_YEAR);
			createLogStream(logFile, noBuffering, bufferSize);
		} catch (IOException ioe) {
			String msg = new StringBuffer()
					.append("Error: Getting Log file(")
					.append(logFile.toString())
					.append("): ")
					.append(ioe.getMessage())
					.toString();
			System.out.println(msg);
			ioe.printStackTrace();
			try {

				createLogStream(lastFile, noBuffering, bufferSize);
				logFile = lastFile;
			} catch (IOException ex) {
				out = new PrintWriter(System.out, true);
				validDays = -1;
			}
		}
	}

	protected void createLogStream(File file, boolean notBuffering, int bSize)
			throws IOException {
		// The second argument appends, so reopening an existing day's file keeps its earlier
		// lines.
		FileOutputStream fos = new FileOutputStream(file.getAbsolutePath(), true);
		BufferedOutputStream bos = null;
		if (notBuffering) {
			bos = new BufferedOutputStream(fos);
		} else {
			bos = new BufferedOutputStream(fos, bSize);
		}

		out = new PrintWriter(bos, true);
	}

	/**
	 * Compares day of year, counting the previous year's actual length. With validDays 1, going
	 * from day 100 to 101 rolls over. Across the new year from a 365-day year, last day 364 and
	 * today 2 give 365 - 364 + 2 = 3.
	 */
	protected boolean invalidLogFile() {
		Calendar cal = Calendar.getInstance();
		int thisDay = cal.get(Calendar.DAY_OF_YEAR);

		if (thisDay == lastCreatedDay) {
			return false;
		} else if (thisDay > lastCreatedDay) {
			if (thisDay - lastCreatedDay >= validDays) {
				return true;
			} else {
				return false;
			}
		} else { // next year
			Calendar lastYear = (Calendar) cal.clone();
			lastYear.add(Calendar.YEAR, -1);
			if (lastYear.getActualMaximum(Calendar.DAY_OF_YEAR) - lastCreatedDay + thisDay >= validDays) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Rotation is checked only when validDays is positive, so stdout, absolute and default-file
	 * loggers never switch files.
	 */
	public void checkLogFile() {
		flush();
		if ((validDays > 0) && invalidLogFile()) {
			out.flush();
			createNewLogger();
		}
	}
	
	public void flush() {
		if(noBuffering) {
			out.flush();
		}
	}

	/**
	 * The stdout writer is flushed but not closed, so System.out stays usable.
	 */
	public void close() {
		out.flush();
		if (logFile != null) {
			out.close();
		}
	}

	public String toString() {
		if (parentDirPath == null) {
			return new StringBuffer()
					.append("target=STDOUT, level=")
					.append(Logger.logLevelString[logLevel])
					.toString();
		} else {
			return new StringBuffer()
					.append("target=")
					.append(parentDirPath)
					.append(File.separator)
					.append(logTypeString)
					.append(", ")
					.append("level=")
					.append(Logger.logLevelString[logLevel])
					.toString();
		}
	}
	
	
	/**
	 * Compares against the level held in jeus.util.Logger rather than in any instance; lower
	 * numbers are more severe, so a level passes when it is at or below that value.
	 */
	public static boolean isLoggable(int level) {
		return level <= jeus.util.Logger.logLevel;
	}
}
