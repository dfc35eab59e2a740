package jeus.loganalyzer.analysis;

import java.io.Serializable;
import java.util.Date;

/**
 * An analysis task as its parser saves it to the task's .ser file: its name, when it started,
 * the worker thread running it and its status.
 */
public class Task implements Serializable {
	private String name;
	private Date startDate;
	private String threadID;
	private TaskStatus status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getThreadID() {
		return threadID;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public String toString() {
		return name + " (" + status + ")";
	}
}
