/*
 * Wraps a fixed handle and TimerInformation with the timer's changing state: current expiration,
 * cancelled flag, pending transaction synchronization, failback message and retry count. Each
 * javax.ejb.Timer method calls checkState first, so any of them on a cancelled timer throws
 * NoSuchObjectLocalException. The expiration after the current one comes from the
 * TimerInformation's calculator, and interval timers skip whole periods already missed. cancel
 * sets the flag at once. Removal from the bean container waits while a TimerSynchronization is
 * set, and rescindCancellation clears the flag again.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import jeus.ejb.BeanContainer;
import jeus.ejb.timer.cluster.ClusterWideTimerMessage;
import jeus.ejb.timer.persistent.TimerHandleImpl;

/**
 * A live timer of a bean: its handle, what it is made of, its current expiration and its state
 * (cancelled, waiting for the outcome of a transaction, retried after a failed timeout).
 */
public class TimerImpl implements Timer {
	private final TimerHandleImpl handle;
	private final TimerInformation timerInfo;
	private final BeanContainer beanContainer;
	/**
	 * These volatile fields are read and written without a lock. retryCount is instead only
	 * touched inside the synchronized retry methods.
	 */
	private volatile Date expirationTime;
	private volatile boolean cancelled;
	private volatile TimerSynchronization timerSynchronization;
	private volatile ClusterWideTimerMessage failbackMessage;
	private int retryCount;

	public TimerImpl(TimerHandleImpl handle, TimerInformation timerInfo, BeanContainer beanContainer) {
		this.handle = handle;
		this.timerInfo = timerInfo;
		this.beanContainer = beanContainer;
		// Starts at the first expiration held by TimerInformation. If that is null,
		// getTimeRemaining and getNextTimeout throw.
		this.expirationTime = timerInfo.getInitialExpirationTime();
	}

	public TimerHandleImpl getTimerHandleImpl() {
		return handle;
	}

	public TimerInformation getTimerInfo() {
		return timerInfo;
	}

	public BeanContainer getBeanContainer() {
		return beanContainer;
	}

	public long getTimerId() {
		return handle.getId();
	}

	public String getModuleId() {
		return handle.getModuleId();
	}

	public String getBeanName() {
		return handle.getBeanName();
	}

	public String getFullMethodName() {
		return handle.getFullMethodName();
	}

	/** The server the timer expires on. */
	public String getTargetedRuntime() {
		return handle.getServerName();
	}

	public Date getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Date expirationTime) {
		this.expirationTime = expirationTime;
	}

	/** The expiration after the current one, null when the timer expires no more. */
	public Date getNextExpirationTimeAfterCurrent() {
		// The volatile field is read once, so the null check and the calculation see the same
		// value.
		Date current = expirationTime;
		if (current == null)
			return null;
		Date next = timerInfo.getInterpretor().getNextExpirationTime(current);
		if (next != null && timerInfo.getInterpretor() instanceof IntervalDurationInterpretor) {
			// an interval timer that fell behind does not expire for each missed interval
			long now = System.currentTimeMillis();
			long interval = ((IntervalDurationInterpretor) timerInfo.getInterpretor()).getIntervalDuration();
			if (next.getTime() < now)
				next = new Date(next.getTime() + ((now - next.getTime()) / interval) * interval);
		}
		return next;
	}

	public TimerSynchronization getTimerSynchronization() {
		return timerSynchronization;
	}

	public void setTimerSynchronization(TimerSynchronization sync) {
		this.timerSynchronization = sync;
	}

	public ClusterWideTimerMessage getFailbackMessage() {
		return failbackMessage;
	}

	public void setFailbackMessage(ClusterWideTimerMessage message) {
		this.failbackMessage = message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Undoes a cancellation whose transaction rolled back. */
	public void rescindCancellation() {
		cancelled = false;
	}

	/** Stops the timer without the checks of cancel(). */
	public void cancelInternally() {
		cancelled = true;
		// Unlike cancel, this neither checks the state nor removes the timer from the bean
		// container. It only drops the timer from the current executor.
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		if (executor != null)
			executor.removeTimerInstance(this);
	}

	/** Whether a failed timeout is delivered again; false once the retries are used up. */
	public synchronized boolean shouldRetryTimer() {
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		// Without an executor, one retry is allowed. With a maximum of 2, successive calls return
		// true, true, false, and the false resets the count so a later failure starts over.
		int max = executor == null ? 1 : executor.getMaxRetrialCount();
		if (retryCount < max) {
			retryCount++;
			return true;
		}
		retryCount = 0;
		return false;
	}

	public synchronized void resetRetryCount() {
		retryCount = 0;
	}

	private void checkState() {
		if (cancelled)
			throw new NoSuchObjectLocalException("The timer " + handle.getId() + " has been cancelled.");
	}

	// javax.ejb.Timer

	public void cancel() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		// checkState runs before the flag is set, so a second cancel throws
		// NoSuchObjectLocalException.
		checkState();
		EJBTimerExecutor executor = EJBTimerExecutor.currentTimerExecutor();
		cancelled = true;
		if (executor != null)
			executor.removeTimerByCancellation(this);
		if (getTimerSynchronization() == null) {
			// no transaction decides later: the timer is gone now
			beanContainer.removeTimerInstance(this);
			if (executor != null)
				executor.removeTimerInstance(this);
		}
	}

	public long getTimeRemaining() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		Date next = expirationTime;
		if (next == null)
			throw new NoSuchObjectLocalException("The timer " + handle.getId() + " has no more timeouts.");
		// Clamped at 0, so an expiration already past reports no time left rather than a negative
		// value.
		return Math.max(0, next.getTime() - System.currentTimeMillis());
	}

	public Date getNextTimeout() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		Date next = expirationTime;
		if (next == null)
			throw new NoSuchObjectLocalException("The timer " + handle.getId() + " has no more timeouts.");
		// Returns a copy, so the caller cannot change the stored Date.
		return new Date(next.getTime());
	}

	public ScheduleExpression getSchedule() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		if (!isCalendarTimer())
			throw new IllegalStateException("The timer is not a calendar timer.");
		// The cast holds because isCalendarTimer is true only for a ScheduleExpressionInterpretor.
		return ((ScheduleExpressionInterpretor) timerInfo.getInterpretor()).toScheduleExpression();
	}

	public boolean isPersistent() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		return timerInfo.isPersistent();
	}

	public boolean isCalendarTimer() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		return timerInfo.isCalendarTimer();
	}

	public Serializable getInfo() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		return timerInfo.getUserInfo();
	}

	public TimerHandle getHandle() throws IllegalStateException, NoSuchObjectLocalException, EJBException {
		checkState();
		if (!timerInfo.isPersistent())
			throw new IllegalStateException("A non-persistent timer has no handle.");
		return handle;
	}

	public int hashCode() {
		// Identity rests on the handle alone, so two TimerImpl objects for the same handle are
		// equal whatever their state.
		return handle.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof TimerImpl && ((TimerImpl) o).handle.equals(handle);
	}

	public String toString() {
		return "Timer[" + handle.getId() + " " + handle.getModuleId() + "/" + handle.getBeanName() + " "
				+ handle.getFullMethodName() + " next=" + expirationTime + (cancelled ? " cancelled" : "") + "]";
	}
}
