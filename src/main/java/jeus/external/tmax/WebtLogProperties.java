/*
 * Holds the WebT logging settings for one pool, taken from defaults, from a file-handler
 * descriptor or from explicit values, and turns them into a JournalFactory.
 */
package jeus.external.tmax;

import java.io.File;

import jeus.util.JeusProperties;
import jeus.xml.binding.jeusDD.WebtFileHandlerType;

import tmax.webt.io.WebtLogger;

public class WebtLogProperties {
	private String logLevel = "info";
	/**
	 * The default is a webt folder under the JEUS log home; only an absolute file name in the
	 * handler replaces it.
	 */
	private String logDir = JeusProperties.JEUS_LOG_HOME + File.separator + "webt";
	private String logFile;
	private int bufferSize = 512;
	private int validDays = -1;


	public WebtLogProperties() {
	}

	public WebtLogProperties(WebtFileHandlerType handler) {
		logLevel = handler.getLevel();
		validDays = handler.getValidDay();
		bufferSize = handler.getBufferSize();

		// An absolute name is split, so "/logs/a.log" gives directory "/logs" and file "a.log"; a
		// relative name is kept whole as the file and the directory stays at its default.
		String fileName = handler.getFileName();
		if (fileName != null) {
			File f = new File(fileName);
			if (f.isAbsolute()) {
				logDir = f.getParent();
				logFile = f.getName();
			} else {
				logFile = fileName;
			}
		}
	}

	public WebtLogProperties(String logLevel, String logDir, String logFile, int bufferSize, int validDays) {
		this.logLevel = logLevel;
		this.logDir = logDir;
		this.logFile = logFile;
		this.bufferSize = bufferSize;
		this.validDays = validDays;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public String getLogDir() {
		return logDir;
	}

	public String getLogFile() {
		return logFile;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public int getValidDays() {
		return validDays;
	}

	public JournalFactory createJournalFactory() {
		// The level string is first converted to the logger's level by WebtLogger.getLogLevel.
		return new JournalFactory(WebtLogger.getLogLevel(logLevel), logDir, logFile, bufferSize, validDays);
	}
}
