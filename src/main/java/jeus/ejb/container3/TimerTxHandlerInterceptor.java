/*
 * Decides what happens to an EJB timer once its timeout callback returns from the rest of the
 * interceptor chain. The decision is recorded under "redeliver" in the invocation. A call with no
 * timer or no current executor only records FALSE and passes through. A thrown exception records
 * TRUE and queues a retry, at once or through a transaction synchronization. A normal return
 * resets the retry count and either stops the timer or schedules its next expiration, directly or
 * when the transaction completes.
 */
package jeus.ejb.container3;

import java.util.Date;

import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationContextImpl;
import jeus.ejb.timer.EJBTimerExecutor;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.TimerSynchronization;
import jeus.transaction.TMCommonService;

/**
 * Decides what follows a timeout: in a transaction, the next expiration is scheduled (or the
 * timer stopped) when it commits and the timeout retried when it rolls back; outside one, at once.
 * The outcome is put under "redeliver" in the invocation.
 */
public class TimerTxHandlerInterceptor implements Interceptor {
	private final BaseBeanContainer container;

	public TimerTxHandlerInterceptor(BaseBeanContainer container) {
		this.container = container;
	}

	public String getName() {
		return "Timer Transaction Handler";
	}

	public Object invoke(Invocation invocation) throws Exception {
		TimerImpl timer = (TimerImpl) invocation.getContext(InvocationContextImpl.CTX_TIMER_INSTANCE);
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (timer == null || executor == null) {
			invocation.setContext("redeliver", Boolean.FALSE);
			return invocation.invokeNext();
		}
		// Read before the callback runs, so the choice below follows whether the timeout began
		// inside a transaction.
		boolean inTx = TMCommonService.isAssociatedWithTransaction();
		Object result;
		try {
			result = invocation.invokeNext();
		} catch (Exception e) {
			invocation.setContext("redeliver", Boolean.TRUE);
			// Outside a transaction there is no rollback to wait for, so the retry is queued
			// straight away.
			if (!inTx)
				executor.retryTimerWhenTxRolledBack(timer);
			else
				executor.registerTimerSynchronization(timer, TimerSynchronization.TIMER_TO_BE_SCHEDULED);
			// Rethrown so the outer interceptors still see the failure.
			throw e;
		}
		invocation.setContext("redeliver", Boolean.FALSE);
		// A timer already cancelled when the callback returns is neither rescheduled nor removed
		// here.
		if (timer.isCancelled())
			return result;
		timer.resetRetryCount();
		// null means no later expiration, so the timer is stopped rather than scheduled.
		Date next = timer.getNextExpirationTimeAfterCurrent();
		if (inTx) {
			executor.registerTimerSynchronization(timer,
					next == null ? TimerSynchronization.TIMER_TO_BE_STOPPED : TimerSynchronization.TIMER_TO_BE_SCHEDULED);
			// The handle is updated only when there is a next expiration to record.
			if (next != null)
				executor.updateTimerHandleImpl(timer);
		} else if (next == null) {
			// With no transaction and no further expiration, the timer is removed from the
			// container and cancelled. Its persisted handle, if any, is then deleted from the
			// database.
			container.removeTimerInstance(timer);
			timer.cancelInternally();
			if (timer.getTimerHandleImpl().isPersistedToDatabase())
				executor.getTimerDatabaseManager().removeTimerHandleFromDatabase(timer.getTimerHandleImpl());
		} else {
			executor.updateTimerHandleImpl(timer);
			executor.scheduleTimerWorker(timer, next);
		}
		return result;
	}
}
