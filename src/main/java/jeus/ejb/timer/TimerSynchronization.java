/*
 * Defers a timer's state change until its transaction finishes, using the status constant given at
 * construction or through setStatus to choose one of four branches in afterCompletion. On commit
 * each branch schedules, reschedules, removes or stops the timer; on any other transaction outcome
 * it undoes the change or asks the executor to retry. The expiration time is read once when this
 * object is created, so later scheduling uses that value. Both callbacks first clear the timer's
 * reference to this synchronization.
 */
package jeus.ejb.timer;

import java.util.Date;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import jeus.ejb.BeanContainer;
import jeus.transaction.TxStatus;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB10;
import jeus.util.message.JeusMessage_EJB4;

public class TimerSynchronization implements Synchronization {
	private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.ejb.timer");

	public static final int HANDLE_CREATED = 0;
	public static final int TIMER_CANCELLED = 1;
	public static final int TIMER_TO_BE_SCHEDULED = 2;
	public static final int TIMER_TO_BE_STOPPED = 3;

	private final BeanContainer beanContainer;
	private final TimerImpl timerImpl;
	/**
	 * This expiration time is read from the timer when this object is built and reused in
	 * afterCompletion, even if the timer's expiration changes later.
	 */
	private final Date nextExpirationTime;

	private int timerStatus;

	public TimerSynchronization(TimerImpl timerImpl, int timerStatus) {
		this.timerImpl = timerImpl;
		this.beanContainer = timerImpl.getBeanContainer();
		this.nextExpirationTime = timerImpl.getExpirationTime();
		this.timerStatus = timerStatus;
	}

	/**
	 * Only STATUS_COMMITTED counts as success; rolled back, unknown or any other status takes the
	 * rollback branch of each case.
	 */
	public void afterCompletion(int status) {
		if(logger.isLoggable(JeusMessage_EJB10._6551_LEVEL)) {
			logger.log(JeusMessage_EJB10._6551_LEVEL, JeusMessage_EJB10._6551, TxStatus.getState(status));
		}

		timerImpl.setTimerSynchronization(null);

		EJBTimerExecutor timerExecutor = EJBTimerExecutor.currentTimerExecutor();

		// A timerStatus outside the four constants matches no case, so only the timer's link to
		// this synchronization is cleared.
		switch(timerStatus) {
		case HANDLE_CREATED:
			if(status == Status.STATUS_COMMITTED) {
				if(logger.isLoggable(JeusMessage_EJB4._3052_LEVEL)) {
					logger.log(JeusMessage_EJB4._3052_LEVEL, JeusMessage_EJB4._3052, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(), 
							timerImpl.getFullMethodName(), timerImpl, nextExpirationTime});
				}

				// A newly created timer is first scheduled only after its creating transaction
				// commits, at the expiration captured at construction.
				timerExecutor.scheduleTimerWorker(timerImpl, nextExpirationTime);
			}
			else {
				if(logger.isLoggable(JeusMessage_EJB4._3054_LEVEL)) {
					logger.log(JeusMessage_EJB4._3054_LEVEL, JeusMessage_EJB4._3054, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(),
							timerImpl.getFullMethodName(), timerImpl, "; timer created but tx rolled back" });
				}

				// On rollback the new timer is removed from the container and its handle is marked
				// not persisted.
				beanContainer.removeTimerInstance(timerImpl);
				timerImpl.getTimerHandleImpl().setPersisted(false);
			}

			break;
		case TIMER_CANCELLED:
			if(status == Status.STATUS_COMMITTED) {
				if(logger.isLoggable(JeusMessage_EJB4._3054_LEVEL)) {
					logger.log(JeusMessage_EJB4._3054_LEVEL, JeusMessage_EJB4._3054, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(),
							timerImpl.getFullMethodName(), timerImpl, "; timer canceled" });
				}

				// remove all traces of the timer
				beanContainer.removeTimerInstance(timerImpl);
				timerImpl.getTimerHandleImpl().setPersisted(false);
			}
			else {
				// rollback
				if(logger.isLoggable(JeusMessage_EJB4._3053_LEVEL)) {
					logger.log(JeusMessage_EJB4._3053_LEVEL, JeusMessage_EJB4._3053, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(),
							timerImpl.getFullMethodName(), timerImpl, nextExpirationTime });
				}

				// cancel has been rolled back; resume the scheduling.
				timerImpl.rescindCancellation();
				// Scheduling resumes at the expiration captured when the cancel was registered.
				timerExecutor.scheduleTimerWorker(timerImpl, nextExpirationTime);
			}

			break;
		case TIMER_TO_BE_SCHEDULED:
			if(status == Status.STATUS_COMMITTED) {
				// schedule the expiration following the current one
				timerExecutor.scheduleTimerWorker(timerImpl, timerImpl.getNextExpirationTimeAfterCurrent());

			}
			else {
				// rollback
				timerExecutor.retryTimerWhenTxRolledBack(timerImpl);
			}
			break;
		case TIMER_TO_BE_STOPPED:
			if(status == Status.STATUS_COMMITTED) {
				if(logger.isLoggable(JeusMessage_EJB4._3054_LEVEL)) {
					logger.log(JeusMessage_EJB4._3054_LEVEL, JeusMessage_EJB4._3054, new Object[] { timerImpl.getModuleId(), timerImpl.getBeanName(),
							timerImpl.getFullMethodName(), timerImpl, "; timer stopped" });
				}

				// remove all traces of the timer
				beanContainer.removeTimerInstance(timerImpl);
				timerImpl.getTimerHandleImpl().setPersisted(false);
				// Unlike the cancel branch, a stopped timer is also cancelled on the timer object
				// itself after its traces are removed.
				timerImpl.cancelInternally();
			}
			else {
				// rollback
				timerExecutor.retryTimerWhenTxRolledBack(timerImpl);
			}

			break;
		}
	}

	public void beforeCompletion() {
		// Clearing the link before completion stops new work from attaching to this
		// synchronization; afterCompletion still runs its branch with the stored status.
		timerImpl.setTimerSynchronization(null);
	}

	public void setStatus(int status) {
		// Changes which branch afterCompletion will take, so it has effect only if it is called
		// before the transaction completes.
		this.timerStatus = status;
	}
}
