package jeus.schedule;

import java.io.Serializable;
import java.util.Date;

/**
 * A job for the scheduler: onTime is its work. When it runs is set by its properties: the first
 * run (startTime), the end (finishTime), a fixed interval, the most runs (maxCount, -1 for no
 * limit); without a start time and an interval the scheduler asks nextTime after each run.
 * Times are epoch milliseconds, 0 for unset.
 */
public abstract class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;

	private long startTime;
	private long finishTime;
	private long interval;
	private long maxCount = -1;

	/** The work of the job, called on a thread of the scheduler's pool. */
	public abstract void onTime();

	/**
	 * The time of the next run after currentTime, or 0 for none. Used when the schedule has no
	 * interval; this one has no next run, so without a start time the job runs once, at once.
	 */
	public long nextTime(long currentTime) {
		return 0;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(long maxCount) {
		this.maxCount = maxCount;
	}

	public String toString() {
		return getClass().getName() + "[start=" + (startTime > 0 ? new Date(startTime).toString() : "-") + ", finish="
				+ (finishTime > 0 ? new Date(finishTime).toString() : "-") + ", interval=" + interval + ", count=" + maxCount
				+ "]";
	}
}
