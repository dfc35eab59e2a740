package jeus.util;

import java.io.Serializable;

/**
 * What a pool thread is doing: its name and id, when its current task began and how long it has
 * run, and (in a snapshot) its stack. A begin time of -1 means the thread keeps none.
 */
public class ThreadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String threadName;
	private final long threadId;
	private final long beginTime;
	private final long elapsedTime;
	private final String state;
	private final StackTraceElement[] stackTrace;

	public ThreadInfo(String threadName, long beginTime, long currentTime) {
		this(threadName, -1L, beginTime, currentTime, null, null);
	}

	public ThreadInfo(String threadName, long threadId, long beginTime, long currentTime, String state,
			StackTraceElement[] stackTrace) {
		this.threadName = threadName;
		this.threadId = threadId;
		this.beginTime = beginTime;
		this.elapsedTime = beginTime < 0 ? -1L : currentTime - beginTime;
		this.state = state;
		this.stackTrace = stackTrace;
	}

	public String getThreadName() {
		return threadName;
	}

	public long getThreadId() {
		return threadId;
	}

	public long getBeginTime() {
		return beginTime;
	}

	/** Milliseconds the current task has run, or -1 when unknown. */
	public long getElapsedTime() {
		return elapsedTime;
	}

	public String getState() {
		return state;
	}

	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}

	public String toString() {
		return threadName + (threadId < 0 ? "" : "(" + threadId + ")") + (state == null ? "" : " " + state)
				+ (elapsedTime < 0 ? "" : " elapsed=" + elapsedTime + "ms");
	}
}
