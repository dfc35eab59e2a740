package jeus.loganalyzer.analysis;

import java.io.Serializable;

public class TaskStatus implements Serializable {

    public static final TaskStatus RUNNING   = new TaskStatus("running");
    public static final TaskStatus FAILED    = new TaskStatus("failed");
    public static final TaskStatus COMPLETED = new TaskStatus("completed");
    
	private final String myName;     // 해당 상태를 나타내는 문자열. 

	private TaskStatus(String name) {
		myName = name;
	}

	public String toString() {
		return myName;
	}

	/** A status read back from a task's .ser file is the same constant, so == compares it. */
	private Object readResolve() {
		if (myName.equals(RUNNING.myName)) return RUNNING;
		if (myName.equals(FAILED.myName)) return FAILED;
		return COMPLETED;
	}
}
