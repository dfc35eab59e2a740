/*
 * Runs a submit step for the log analyzer in the background and tracks a progress counter that the
 * caller can poll. go resets the counter and starts a SwingWorker whose construct step builds an
 * ActualTask, and the submission happens in that ActualTask's constructor. Progress runs from 0 to
 * lengthOfTask, and stop jumps it to the end so done reports true.
 */
package jeus.utility.loganalyzer;

import jeus.tool.common.CancelButtonDialog;
import jeus.tool.manager.WIOParameters;

public class LongTask {
	private int lengthOfTask;
	private int current = 0;
	private String statMessage;
	private String hostName;
	private ANAProgressPane pane;
	private CancelButtonDialog parent;
	private boolean isFileOpen = false;
	
	/**
	 * The flag is stored as isFileOpen and, for the local host only, chooses whether the parent is
	 * treated as a UserSetDialog or a RuleSetWIO.
	 */
	LongTask(CancelButtonDialog parent, ANAProgressPane pane, 
			int length, String hostName, boolean flag) {
		this.parent = parent;
		this.pane = pane;
		this.lengthOfTask = length;
		this.hostName = hostName;
		this.isFileOpen = flag;
	}
	
	/**
	 * Resets progress before the worker starts, so a reused LongTask reports not done until it is
	 * stopped again.
	 */
	void go() {
		current = 0;
		final SwingWorker worker = new SwingWorker() {
				public Object construct() {
					return new ActualTask();
				}
		};
		worker.start();
	}
	
	int getLengthOfTask() {
		return lengthOfTask;
	}

	int getCurrnet() {
		return current;
	}

	/**
	 * Sets the counter to its end value instead of interrupting the worker, so done() turns true
	 * while any submission already running goes on.
	 */
	void stop() {
		current = lengthOfTask;
	}
	
	/**
	 * Uses >= so that a length of 0 or less counts as done from the start.
	 */
	boolean done() {
		if (current >= lengthOfTask)
			return true;
		else
			return false;
	}

	String getMessage() {
		return statMessage;
	}

	/* 
	 * 로컬 호스트에서 파일을 연 경우 UserSetDialog 에게,
	 * 그 외에는 RuleSetWIO 에게 제출 이벤트를 보낸다.
	 */
	class ActualTask {
		ActualTask() {
			// Comparing against the local host name decides local versus remote submission; a null
			// hostName would throw here.
			if(hostName.equals((WIOParameters.LOCAL_HOST_NAME))) {
				if(isFileOpen) {
					((UserSetDialog)parent).localSubmitEvent(pane);
				} else {
					((RuleSetWIO)parent).localSubmitEvent(pane);
				}
			} else {
				((RuleSetWIO)parent).remoteSubmitEvent(pane);
			}
		}
	}
}
