/*
 * Registered as a JTA Synchronization for one timer create or cancel. After the transaction ends,
 * it settles the timer through the server's TimerContainer. A committed create, or a rolled-back
 * cancel, is marked committed and scheduled at the stored timeout. Any other outcome expunges the
 * timer.
 */
package jeus.ejb.container;

import java.util.Date;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import jeus.ejb.ejbserver.EJBServer;
import jeus.transaction.TxStatus;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;

public class TimerSynch implements Synchronization {

	/*
	 * logger for commit or rollback of timer state
	 */
	private static final JeusLogger logger =
		(JeusLogger) JeusLogger.getLogger("jeus.ejb.timer");

	/**
	 * Operation kinds; each indexes stateString, so 0 and 1 are the only valid values.
	 */
	public final static int CREATE = 0;

	public final static int CANCEL = 1;

	private Long timerId;

	private int state; // timer state -  created or canceled;

	private Date timeout;

	// for debugging
	private static final String[] stateString = { "CREATE", "CANCEL" };

	public TimerSynch(Long timerId, int state, Date timeout) {

		if (logger.isLoggable(JeusMessage_EJB10._6552_LEVEL)) {
			logger.log(
				JeusMessage_EJB10._6552_LEVEL,
				JeusMessage_EJB10._6552,
				new Object[] { stateString[state], timerId });
		}

		this.timerId = timerId;
		this.state = state;
		this.timeout = timeout;
	}

	public void afterCompletion(int status) {

		if (logger.isLoggable(JeusMessage_EJB10._6551_LEVEL)) {
			logger.log(
				JeusMessage_EJB10._6551_LEVEL,
				JeusMessage_EJB10._6551,
				new Object[] {
					stateString[state],
					timerId,
					TxStatus.getState(status) });
		}

		TimerContainer timerContainer = EJBServer.getTimerContainer();

		switch (state) {
			case TimerSynch.CREATE :
				if (timerContainer.getTimerState(timerId) == null) {
					return; // already committed or rollback
				}

				// Any status other than STATUS_COMMITTED, rollback included, discards the newly
				// created timer.
				if (status == Status.STATUS_COMMITTED) {
					timerContainer.setCommitted(timerId);

					// schedule timer task
					timerContainer.scheduleTask(timerId, timeout);
				} else {
					timerContainer.expungeTimer(timerId);
				}

				break;

			case TimerSynch.CANCEL :
				// Only STATUS_ROLLEDBACK restores the timer; a null timeout restores it without
				// scheduling. STATUS_COMMITTED and every other status expunge it.
				if (status == Status.STATUS_ROLLEDBACK) {
					timerContainer.setCommitted(timerId);

					// reschedule timer task
					if (timeout != null) {
						timerContainer.scheduleTask(timerId, timeout);
					}
				} else {
					timerContainer.expungeTimer(timerId);
				}
				break;

		}
	}

	/**
	 * No work is done before completion; the timer changes only once the outcome is known.
	 */
	public void beforeCompletion() {
	}
}
