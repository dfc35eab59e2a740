package jeus.loganalyzer;

import java.io.Serializable;

/**
 * What one StackTraceService.stackTrace call read: the log file it read last, the position to go
 * on from next time and the text read.
 */
public class StackTraceResult implements Serializable {
	private String pattern;
	private String fileName;
	private long startPos;
	private String trace;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}
}
