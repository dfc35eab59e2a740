/*
 * Runs the rest of the timer invocation chain first, then decides whether the timeout counts as a
 * redelivery: this is so only under container-managed transactions, when the current transaction
 * is marked for rollback. The decision is recorded with the timer's last expiration on the timer
 * container and put in the invocation context under "redeliver", which SLSBTimerInterceptor reads
 * after its own invokeNext.
 */
package jeus.ejb.container3;

import javax.transaction.Status;

import jeus.ejb.container.TimerContainer;
import jeus.ejb.container.TimerState;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB4;

/**
 * RedeliverTimerInterceptor checks if the current timeout delivery is re-delivery.
 * 
 */
public class RedeliverTimerInterceptor implements Interceptor {
	protected final static JeusLogger timerLogger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.timer");

	protected BaseBeanContainer container;

	protected TimerContainer timerContainer;

	public RedeliverTimerInterceptor(BaseBeanContainer container) {
		this.timerContainer = TimerContainer.currentTimerContainer();
		this.container = container;
	}

	public String getName() {
		return "RedeliverTimerInterceptor";
	}

	public Object invoke(Invocation invocation) throws Exception {
		// The check must follow the inner chain, so the transaction status reflects whatever the
		// timeout method and inner interceptors did.
		invocation.invokeNext();
		// check whether the container is BMT or not.
		boolean redeliver = false;
		// Bean-managed beans never redeliver here; a missing transaction also means no redelivery.
		if (!container.isBeanManagedTx() && container.txManager.getTransaction() != null && container.txManager.getTransaction().getStatus() == Status.STATUS_MARKED_ROLLBACK) {
			redeliver = true;
			if (timerLogger.isLoggable(JeusMessage_EJB4._3055_LEVEL)) {
				timerLogger.logp(JeusMessage_EJB4._3055_LEVEL, "Container", "invokeEJBTimeout", JeusMessage_EJB4._3055);
			}
		}
		TimerState timerState = (TimerState) invocation.getContext("timerState");
		assert (timerState != null);
		// set last expiration time
		timerContainer.setLastExpiration(timerState, redeliver);

		invocation.setContext("redeliver", redeliver);

		// The result is passed through the context, not this return value.
		return null;
	}
}
