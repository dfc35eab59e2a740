package jeus.server.work;

import java.util.EventObject;

/**
 * A step of a scheduled work; on rejection or completion with a failure it carries the exception.
 */
public class WorkEvent extends EventObject {
	public static final int WORK_ACCEPTED = 1;
	public static final int WORK_REJECTED = 2;
	public static final int WORK_STARTED = 3;
	public static final int WORK_COMPLETED = 4;

	private final int type;
	private final Work work;
	private final WorkException exception;

	public WorkEvent(Object source, int type, Work work, WorkException exception) {
		super(source);
		this.type = type;
		this.work = work;
		this.exception = exception;
	}

	public int getType() {
		return type;
	}

	public Work getWork() {
		return work;
	}

	public WorkException getException() {
		return exception;
	}
}
