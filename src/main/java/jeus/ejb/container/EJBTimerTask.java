/*
 * Runs when a java.util.Timer fires it, passing its timer id to TimerContainer.taskExpired. It
 * keeps its timeout date, which TimerState.getNextTimeout reports while the task is scheduled.
 */
package jeus.ejb.container;

import java.util.Date;
import java.util.TimerTask;

public class EJBTimerTask extends TimerTask {

	private Date timeout;

	private Long timerId;

	private TimerContainer timerContainer;

	EJBTimerTask(Date timeout, Long timerId, TimerContainer timerContainer) {

		this.timeout = timeout;
		this.timerId = timerId;
		this.timerContainer = timerContainer;
	}

	public void run() {

		try {
			timerContainer.taskExpired(timerId);
		} catch (Throwable t) {
			// Every Throwable is caught and printed, so a failed expiry never escapes run and
			// stops the Timer's thread.
			t.printStackTrace();
		}
	}

	public Date getTimeout() {
		return timeout;
	}

	public String toString() {

		return new StringBuffer().append("timer id : ").append(String.valueOf(timerId)).append(", ").append(super.toString()).toString();
	}
}
