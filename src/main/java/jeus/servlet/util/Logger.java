/*
 * Writes log lines through a PrintWriter that appends to a file, and can rotate that output into a
 * dated file in a subdirectory, per day or per slice of hours. The constructors work out the file
 * name and open the stream through createLogStream. If no file is given or it cannot be opened,
 * out stays null and isConsoleOut is set. Callers invoke checkLogFile from time to time. It
 * flushes, and when validDays > 0 it compares the current day and hour slice with lastCreatedDay
 * and logsPerDaySuffix to decide whether createNewLogger should switch to a new file.
 */
package jeus.servlet.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jeus.util.SimpleLogDateFormat;

public class Logger {
	public static final String ERROR_LOG_DEFAULT_NAME = "error.log";
	public static final String ACCESS_LOG_DEFAULT_NAME = "access.log";
	public static final String USER_LOG_DEFAULT_NAME = "user.log";	

	protected PrintWriter out;
	/**
	 * A size of 0 sets noBuffering, and createLogStream then uses the stream's default buffer
	 * size.
	 */
	protected int bufferSize;
	protected boolean noBuffering = false;
	protected int logLevel = 3;
	protected SimpleLogDateFormat df = new SimpleLogDateFormat("[yyyy.MM.dd HH:mm:ss]");

	protected File logDir;
	protected String logFileName;
	protected String logFileNamePrefix;
	protected File logFile;
	/**
	 * Length in hours of one file's slice of the day, or -1 when files rotate only by day.
	 */
	private int validHours = -1;
	/**
	 * Index of the current hour slice (hour / validHours), used in the file name and compared by
	 * invalidLogSuffix.
	 */
	private int logsPerDaySuffix = -1;
	/**
	 * Number of days a file is kept before rotation; a value of 0 or less turns rotation off in
	 * checkLogFile.
	 */
	protected int validDays = -1;
	/**
	 * Day of the year when the current file was opened; invalidLogFile measures elapsed days from
	 * it.
	 */
	protected int lastCreatedDay;
	protected SimpleDateFormat fn = new SimpleDateFormat("MMddyyyy");

	protected boolean isConsoleOut = false;

	/**
	 * Opens logFile directly, with no rotation, because validDays keeps its value of -1.
	 */
	protected Logger(File logFile, int bsize) {
		if (logFile != null) {

			try {
				bufferSize = bsize;
				if (bufferSize == 0) noBuffering = true;
				createLogStream(logFile.toString(), noBuffering, bufferSize);
				this.logFile = logFile;
			} catch (IOException ioe) {
				String msg = "Error: Getting Log file("+logFile.toString()+"): "+ioe.getMessage();
				System.out.println(msg);
				ioe.printStackTrace();
				// Clearing the parameter sends control into the console fallback below.
				logFile = null;
			}
		}

		// Without a usable file, out is null, so flush and close do nothing and rotation stays
		// off.
		if (logFile == null) {
			validDays = -1;
			isConsoleOut = true;
			out = null;
			this.logFile = null;
		}
	}

	protected Logger(File logFile, String defaultDir, int bsize, int validDays) {
		this (logFile, defaultDir, bsize, validDays, 1);
	}

	protected Logger(File logFile, String defaultDir, int bsize, int validDays, int logPerDay) {

		// Several files a day means the day always changes the file, so the day count is forced to
		// 1.
		if (logPerDay > 1) {
			validDays = 1;
		}

		if (logFile != null) {
			try {

				this.validDays = validDays;
				if (logPerDay > 1) {
					// For example, logPerDay 4 gives 6-hour slices, and hour 14 gives slice 2.
					this.validHours = 24/logPerDay;
				} else {
					this.validHours = -1;
				}

				if (validDays > 0) {
					// Rotated files go in defaultDir under the given file's parent directory.
					String logDirPath = logFile.getParent()+System.getProperty("file.separator")+defaultDir;
					this.logDir = new File(logDirPath);
					this.logDir.mkdirs();

					this.logFileName = logFile.getName();

					Calendar cal = Calendar.getInstance();
					String suffix = fn.format(cal.getTime());

					// Strips the extension for the name prefix: "access.log" gives "access", and a
					// name with no dot is used whole.
					int pos = logFileName.lastIndexOf(".");
					if (pos < 0) {
						logFileNamePrefix = logFileName;
					} else {
						logFileNamePrefix = logFileName.substring(0, pos);
					}

					if (validHours > 0) {
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						this.logsPerDaySuffix = hour/validHours;
						// For example, "access_MMddyyyy_2.log" with today's date, so each slice
						// gets its own file.
						this.logFile = new File(this.logDir, logFileNamePrefix+"_"+suffix+"_"+logsPerDaySuffix+".log");
					} else {
						this.logFile = new File(this.logDir, logFileNamePrefix+"_"+suffix+".log");
					}
					// Recorded so that invalidLogFile can count whole days since this file was
					// created.
					this.lastCreatedDay = cal.get(Calendar.DAY_OF_YEAR);
				} else {
					this.logFile = logFile;
				}

				this.bufferSize = bsize;
				if (this.bufferSize == 0) this.noBuffering = true;
				createLogStream(this.logFile.toString(), this.noBuffering, this.bufferSize);
			} catch (IOException ioe) {
				String msg = "Error: Getting Log file("+this.logFile.toString()+"): "+ioe.getMessage();
				System.out.println(msg);
				ioe.printStackTrace();
				logFile = null;
			}
		}

		if (logFile == null) {
			this.validDays = -1;
			isConsoleOut = true;
			out = null;
			this.logFile = null;
		}
	}

	/**
	 * Closes the current stream and opens a file named for the current time, falling back to the
	 * previous file if the new one fails.
	 */
	protected synchronized void createNewLogger() {

		// Kept so that output can go back to the old file when the new one cannot be opened.
		File lastFile = logFile;
		try {
			out.close();
			Calendar cal = Calendar.getInstance();
			String suffix = fn.format(cal.getTime());

			if (validHours > 0) {
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				this.logsPerDaySuffix = hour/validHours;

				this.logFile = new File(logDir, logFileNamePrefix+"_"+suffix+"_"+logsPerDaySuffix+".log");
			} else {
				this.logFile = new File(logDir, logFileNamePrefix+"_"+suffix+".log");
			}

			this.lastCreatedDay = cal.get(Calendar.DAY_OF_YEAR);
			createLogStream(logFile.toString(), noBuffering, bufferSize);
		} catch (IOException ioe) {
			String msg = "Error: Getting Log file("+logFile.toString()+"): "+ioe.getMessage();
			System.out.println(msg);
			ioe.printStackTrace();

			try {
				createLogStream(lastFile.toString(), noBuffering, bufferSize);
				logFile = lastFile;
			} catch (IOException ex) {
				// If both files fail, the logger drops to console mode and stops rotating.
				out = null;
				isConsoleOut = true;
				validDays = -1;
			}
		}
	}

	protected void createLogStream(String logFileName, boolean noBuffering, int bSize) throws IOException {
		FileOutputStream fos = new FileOutputStream(logFileName, true);
		BufferedOutputStream bos = null;
		// BufferedOutputStream rejects a size of 0 or less, so the no-buffering case uses the
		// default constructor.
		if (noBuffering)
			bos = new BufferedOutputStream(fos);
		else
			bos = new BufferedOutputStream(fos, bSize);

		// Opened in append mode with auto-flush, so each println is flushed to the file.
		out = new PrintWriter(bos, true);
	}

	/**
	 * True only in hourly mode, when the current hour falls in a different slice than the open
	 * file.
	 */
	private boolean invalidLogSuffix(Calendar cal) {
		if (validHours > 0) { 
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int newSuffix = hour/validHours;
			if (newSuffix != logsPerDaySuffix) return true;
			return false;
		}
		return false;
	}

	/**
	 * True once validDays whole days have passed since creation, or when the hour slice has
	 * changed. Across a year end the previous year's actual length is counted: created on day 364
	 * of a 365-day year and checked on day 2 gives 1 + 2 = 3.
	 */
	private boolean invalidLogFile() {
		Calendar cal = Calendar.getInstance();
		int thisDay = cal.get(Calendar.DAY_OF_YEAR);
		if (thisDay == lastCreatedDay) { 
			return invalidLogSuffix(cal);
		} else if (thisDay > lastCreatedDay) {
			if ((thisDay - lastCreatedDay) >= validDays) return true;
			return invalidLogSuffix(cal);
		} else {
			Calendar lastYear = (Calendar) cal.clone();
			lastYear.add(Calendar.YEAR, -1);
			if (((lastYear.getActualMaximum(Calendar.DAY_OF_YEAR) - lastCreatedDay) + thisDay) >= validDays) return true;
			return invalidLogSuffix(cal);
		}
	}

	public void checkLogFile() {
		flush();
		// Rotation is checked only when days are configured; invalidLogFile also covers the
		// hour-slice change.
		if ((validDays > 0) && (invalidLogFile())) {
			createNewLogger();
		}
	}

	public void flush() {
		if (out != null)
			out.flush();
	}

	public void close() {
		if (out != null) out.flush();
		// The stream is closed only when a file backs it.
		if (logFile != null && out != null)
			out.close();
	}
}
