package jeus.util;

import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * A task for ScheduledExecutor (or a java.util.Timer such as TimerService's). cancel() stops it
 * wherever it was scheduled.
 */
public abstract class ScheduleTask extends TimerTask {
	private volatile Future future;
	private volatile boolean cancelled;

	void setFuture(Future future) {
		this.future = future;
		if (cancelled)
			future.cancel(false);
	}

	public boolean cancel() {
		boolean wasScheduled = !cancelled;
		cancelled = true;
		Future f = future;
		if (f != null)
			f.cancel(false);
		return super.cancel() || (wasScheduled && f != null);
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
