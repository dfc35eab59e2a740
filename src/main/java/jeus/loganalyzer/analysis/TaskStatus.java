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

}
