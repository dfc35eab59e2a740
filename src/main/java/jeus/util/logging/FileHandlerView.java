package jeus.util.logging;

import java.io.Serializable;

/**
 * What a management client sees of a file handler: the logger it belongs to, its name, its file
 * and how that file is rotated.
 */
public class FileHandlerView implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String loggerName;
	private final String handlerName;
	private final String fileName;
	private final String filePattern;
	private final int validDay;
	private final int validHour;

	public FileHandlerView(FileHandler handler, String loggerName) {
		this.loggerName = loggerName;
		this.handlerName = handler.getName();
		this.fileName = handler.getFileName();
		this.filePattern = handler.getFilePattern();
		this.validDay = handler.getValidDay();
		this.validHour = handler.getValidHour();
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public int getValidDay() {
		return validDay;
	}

	public int getValidHour() {
		return validHour;
	}
}
