package jeus.loganalyzer.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * The rule of one analysis task: which log files (a file pattern such as
 * /logs/access_%d{yyyyMMdd}.log), written by which logger and formatter, for which days (yyyyMMdd
 * numbers, both ends included), and the field conditions (PatternInfo) a record must meet.
 */
public class RuleInfo implements Serializable {
	private String taskName;
	private String loggerType = "ERROR_LOGGER";
	private String formatterClassName = "jeus.util.logging.SimpleFormatter";
	private String logRecordClassName;
	private String filePattern;
	private long bufferSize = 1024 * 1024;
	private long startDate;
	private long endDate;
	private Vector moduleList = new Vector();

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/** ERROR_LOGGER or ACCESS_LOGGER. */
	public String getLoggerType() {
		return loggerType;
	}

	public void setLoggerType(String loggerType) {
		this.loggerType = loggerType;
	}

	public String getFormatterClassName() {
		return formatterClassName;
	}

	public void setFormatterClassName(String formatterClassName) {
		this.formatterClassName = formatterClassName;
	}

	/** The record class of a custom formatter. */
	public String getLogRecordClassName() {
		return logRecordClassName;
	}

	public void setLogRecordClassName(String logRecordClassName) {
		this.logRecordClassName = logRecordClassName;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public long getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(long bufferSize) {
		this.bufferSize = bufferSize;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/** PatternInfo conditions: a record field and the expression its value must match. */
	public Vector getModuleList() {
		return moduleList;
	}

	public void setModuleList(Vector moduleList) {
		this.moduleList = moduleList;
	}
}
