/*
 * Holds one EJB timer's data and tracks two kinds of state. The delivery lifecycle (CREATED,
 * SCHEDULED, BEING_DELIVERED, CANCELED) is moved by scheduled, rescheduled, delivered and
 * cancelled. A pending transactional create or cancel is recorded by setTransaction and cleared by
 * setCommitted. doesExistForTransaction and isCancelled combine the two, so a timer created or
 * cancelled in an uncommitted transaction looks different to that transaction than to others.
 * While scheduled, the current EJBTimerTask supplies the next timeout; equality and hashing use
 * only timerId.
 */
package jeus.ejb.container;

import java.io.Serializable;
import java.util.Date;

import javax.transaction.Transaction;

public class TimerState {

	
	/**
	 * Each lifecycle value indexes the timerstate array, so the constants and the array must keep
	 * the same order.
	 */
	private static final int CREATED = 0; // indicate timer newly created
	private static final int SCHEDULED = 1; // indicate timer already scheduled
	private static final int BEING_DELIVERED = 2; // indicate timer being expired
	private static final int CANCELED = 3; // indicate timer canceled

	/*
	 * state string array
	 */
	public static final String[] timerstate =
		{ "CREATED", "SCHEDULED", "BEING_DELIVERED", "CANCELED" };

	protected Long timerId;

	private Serializable info;

	private Date initialExpiration;

	private Container container;

	private Object pkey;

	private int state = CREATED;

	private long intervalDuration;

	/**
	 * Set by scheduled and rescheduled and cleared by delivered and cancelled, so it holds a task
	 * only in the SCHEDULED state.
	 */
	private EJBTimerTask currentTask = null;

	private int numExpirations; // incremented at each successful delivery

	private int numFailedDeliveries; // number fo failed delivery attempts

	private ClassLoader loader;

	private boolean isEnableDurable;

	private boolean isCommitted;

	/*
	 * transaction cause this timer state
	 */
	private Transaction transaction;

	/*
	 * transaction state cause this timer state
	 */
	private int transactionState;

	/**
	 * Each pending-transaction value indexes txstate; WAIT_CREATE_CANCEL marks a timer both
	 * created and cancelled before any commit.
	 */
	private static final int WAIT_NONE = 0;

	private static final int WAIT_CREATE = 1;

	private static final int WAIT_CANCEL = 2;

	private static final int WAIT_CREATE_CANCEL = 3;

	/*
	 * transaction state string for debugging 
	 */
	public static final String[]  txstate = 
		{ "WAIT_NONE", "WAIT_CREATE", "WAIT_CANCEL", "WAIT_CREATE_CANCEL" };

	public TimerState(
		Long timerId,
		Serializable info,
		Date initialExpiration,
		long intervalDuration,
		Container container,
		Object pkey,
		boolean isEnableDurable) {

		this.timerId = timerId;
		this.info = info;
		this.initialExpiration = initialExpiration;
		this.intervalDuration = intervalDuration;
		this.pkey = pkey;
		this.container = container;
		this.isEnableDurable = isEnableDurable;
	}

	public void setClassLoader(ClassLoader loader) {
		this.loader = loader;
	}

	public Long getTimerId() {
		return timerId;
	}

	public Serializable getInfo() {
		return info;
	}

	public Date getInitialExpiration() {
		return initialExpiration;
	}

	public Container getContainer() {
		return container;
	}

	public Object getPrimaryKey() {
		return pkey;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public void scheduled(EJBTimerTask timerTask) {
		currentTask = timerTask;
		state = SCHEDULED;
		// A fresh schedule resets the failure count, so the next delivery counts as an expiration.
		numFailedDeliveries = 0;
	}

	public void rescheduled(EJBTimerTask timerTask) {
		currentTask = timerTask;
		state = SCHEDULED;
		// Each reschedule adds one failed delivery; for example, two retries leave
		// numFailedDeliveries at 2 and make isRescheduled true.
		numFailedDeliveries++;
	}

	public void delivered() {
		currentTask = null;
		// Only scheduled resets the failure count. After even one reschedule, no delivery is
		// counted until scheduled runs again.
		if (numFailedDeliveries == 0) {
			numExpirations++;
		}
		state = BEING_DELIVERED;
	}

	public void cancelled() {
		currentTask = null;
		state = CANCELED;
	}

	/**
	 * Returns current schedule task of timer
	 * @return EJBTimerTask
	 */
	public EJBTimerTask getCurrentTimerTask() {
		return currentTask;
	}

	public boolean isEntity() {
		return pkey != null;
	}

	/**
	 * Returns whether the timer is canceled as seen from the specified transaction;
	 * a cancel still waiting for its transaction is only visible to that transaction.
	 */
	public boolean isCancelled(Transaction transaction) {
		if (state == CANCELED) { // timer already canceled
			switch (transactionState) {
				case WAIT_CANCEL :
					// read once: setCommitted may clear it meanwhile, and then no transaction waits
					Transaction waiting = this.transaction;
					return waiting == null || waiting.equals(transaction);
				default : // NONE, CREATE, CREATE_CANCEL but already canceled 
					return true;
			}
		} else { // timer not canceled
			return false;
		}
	}

	public boolean isCreated() {
		return state == CREATED;
	}

	public boolean isBeingDelivered() {
		return state == BEING_DELIVERED;
	}

	public boolean isScheduled() {
		return state == SCHEDULED;
	}

	public boolean isRescheduled() {
		return isScheduled() && numFailedDeliveries > 0;
	}

	public int getNumFailedDeliveryCount() {
		return this.numFailedDeliveries;
	}

	public Date getNextTimeout() {

		// isRescheduled implies isScheduled, so this throws in every state except SCHEDULED, where
		// currentTask holds the pending task.
		if (!isScheduled() && !isRescheduled()) {
			throw new IllegalStateException();
		} else {
			return currentTask.getTimeout();
		}
	}

	public long getTimeRemaining() {

		Date timeout = getNextTimeout();

		Date now = new Date();

		// Milliseconds left until the timeout, negative once it has passed; a timeout of 10,000 ms
		// read at 10,400 ms gives -400.
		return (timeout.getTime() - now.getTime());
	}

	public boolean isPeriodic() {
		return intervalDuration > 0;
	}

	public int hashCode() {
		return timerId.hashCode();
	}

	public boolean equals(Object other) {

		boolean result = false;

		if (other instanceof TimerState) {
			// Equality rests on timerId alone, matching hashCode, so two states with the same id
			// are equal whatever their lifecycle.
			result = timerId.equals(((TimerState) other).timerId);
		}

		return result;
	}

	public ClassLoader getClassLoader() {
		return loader;
	}

	public synchronized void setCommitted() {
		// Clears the pending transaction and wakes any thread waiting on this object's monitor.
		transaction = null;
		transactionState = WAIT_NONE;
		notifyAll();
	}

	public synchronized void setTransaction(
		Transaction transaction,
		boolean created) {
		this.transaction = transaction;
		// A create always sets WAIT_CREATE. A cancel moves WAIT_NONE to WAIT_CANCEL and
		// WAIT_CREATE to WAIT_CREATE_CANCEL, and leaves any other state as it is.
		if (created) {
			transactionState = WAIT_CREATE;
		} else {
			if (transactionState == WAIT_NONE) {
				transactionState = WAIT_CANCEL;
			} else if (transactionState == WAIT_CREATE) {
				transactionState = WAIT_CREATE_CANCEL;
			}
		}
	}

	/*
	 * check if TimerState is accessible from current transaction
	 */
	public synchronized boolean doesExistForTransaction(Transaction transaction) {

		// A pending create is visible only to the creating transaction. A pending cancel is
		// visible to every transaction except the cancelling one. A create followed by a cancel is
		// visible to none.
		switch (transactionState) {
			case WAIT_NONE :
				return true;
			case WAIT_CREATE :
				return this.transaction.equals(transaction);
			case WAIT_CANCEL :
				return !this.transaction.equals(transaction);
			case WAIT_CREATE_CANCEL :
				return false;
			default :
				return true;
		}
	}

	public boolean isEnableDurable() {
		return this.isEnableDurable;
	}

	public boolean isWaitCanceled() {
		return transactionState == WAIT_CANCEL;
	}

	public String toString() {

		StringBuffer buffer = new StringBuffer();

		if (pkey != null) {
			buffer.append("pkey : ").append(pkey).append(", ");
		}

		if (currentTask != null) {
			buffer.append("currentTask : ").append(currentTask).append(", ");
		}

		// The lifecycle state is printed only while a task is current, and the transaction state
		// only while a transaction is pending.
		if (currentTask != null) {
			buffer.append("state : ").append(timerstate[state]).append(", ");
		}

		buffer.append("tx state : ");

		if (transaction != null) {
			buffer.append(txstate[transactionState]);
		} else {
			buffer.append("null");
		}

		return buffer.toString();
	}
}
