/*
 * Holds the transaction statistics in ten count holders and one time holder. Each holder is
 * created once with a name, the unit "transaction" and a description. Callers update the
 * statistics through the increment and decrement methods and addExecutionTime. The getters return
 * the holder objects themselves, not copies, so a reader keeps seeing later updates.
 */
package jeus.management.j2ee;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.TimeStatisticHolder;
import jeus.transaction.JEUSTXStatistics;

public class JEUSTXStatisticsImpl implements JEUSTXStatistics {
	/**
	 * All holders are final, so each getter returns the same instance for the life of this object.
	 */
	private final CountStatisticHolder activeCount = new CountStatisticHolder(
			"ActiveCount", "transaction",
			"the number of active transactions");

	private final CountStatisticHolder committedCount = new CountStatisticHolder(
			"CommittedCount", "transaction",
			"the number of committed transactions");

	private final CountStatisticHolder rolledbackCount = new CountStatisticHolder(
			"RolledbackCount", "transaction",
			"the number of rolled-back transactions");

	private final CountStatisticHolder incompleteCommitCount = new CountStatisticHolder(
	        "IncompleteCommitCount", "transaction", "the number of incompletely committed transactions");
	
	/**
	 * The counters are independent: raising timeoutRolledbackCount changes neither timeoutCount
	 * nor rolledbackCount, so the caller must update every counter that applies.
	 */
	private final CountStatisticHolder timeoutRolledbackCount = new CountStatisticHolder(
			"TimeoutRolledbackCount", "transaction",
			"the number of rolled-back transactions due to timeout");

	private final CountStatisticHolder timeoutCount = new CountStatisticHolder(
			"TimeoutCount", "transaction", "the number of all timeouts");

	private final CountStatisticHolder activeTimeoutCount = new CountStatisticHolder(
			"ActiveTimeoutCount", "transaction", "the number of active timeout");

	private final CountStatisticHolder prepareTimeoutCount = new CountStatisticHolder(
			"PrepareTimeoutCount", "transaction",
			"the number of prepare timeout");

	private final CountStatisticHolder preparedTimeoutCount = new CountStatisticHolder(
			"PreparedTimeoutCount", "transaction",
			"the number of prepared timeout");

	private final CountStatisticHolder commitTimeoutCount = new CountStatisticHolder(
			"CommitTimeoutCount", "transaction",
			"the number of commit timeout");

	private final TimeStatisticHolder excutionTime = new TimeStatisticHolder(
			"ExecutionTime", "transaction",
			"the amount of time for a transaction");

	/**
	 * activeCount reflects the transactions in progress only if each increment is matched by one
	 * decrement. Example: three starts and two ends leave it at 1.
	 */
	public void incrementActiveCount() {
		activeCount.increase();
	}

	public void decrementActiveCount() {
		activeCount.decrease();
	}

	public void incrementCommittedCount() {
		committedCount.increase();
	}

	public void decrementCommittedCount() {
		committedCount.decrease();
	}

	public void incrementRolledbackCount() {
		rolledbackCount.increase();
	}

	public void decrementRolledbackCount() {
		rolledbackCount.decrease();
	}
	
	/**
	 * No decrement exists for this counter, so it can only grow through this class.
	 */
	public void incrementIncompleteCommitCount() {
		incompleteCommitCount.increase();
	}

	public void incrementTimeOutRolledbackCount() {
		timeoutRolledbackCount.increase();
	}

	public void decrementTimeOutRolledbackCount() {
		timeoutRolledbackCount.decrease();
	}

	public void incrementTimeOutCount() {
		timeoutCount.increase();
	}

	public void decrementTimeOutCount() {
		timeoutCount.decrease();
	}

	public void incrementActiveTimeOutCount() {
		activeTimeoutCount.increase();
	}

	public void decrementActiveTimeOutCount() {
		activeTimeoutCount.decrease();
	}

	public void incrementPrepareTimeOutCount() {
		prepareTimeoutCount.increase();
	}

	public void decrementPrepareTimeOutCount() {
		prepareTimeoutCount.decrease();
	}

	public void incrementPreparedTimeOutCount() {
		preparedTimeoutCount.increase();
	}

	public void decrementPreparedTimeOutCount() {
		preparedTimeoutCount.decrease();
	}

	public void incrementCommitTimeOutCount() {
		commitTimeoutCount.increase();
	}

	public void decrementCommitTimeOutCount() {
		commitTimeoutCount.decrease();
	}

	/**
	 * The duration goes to the holder unchanged; this class applies no unit conversion and no
	 * range check.
	 */
	public void addExecutionTime(long duration) {
		excutionTime.addData(duration);
	}

	/**
	 * The live holder is returned, so a caller can also change it through its own methods.
	 */
	public CountStatisticHolder getActiveCount() {
		return activeCount;
	}

	public CountStatisticHolder getCommittedCount() {
		return committedCount;
	}

	public CountStatisticHolder getRolledbackCount() {
		return rolledbackCount;
	}
	
	public CountStatisticHolder getIncompleteCommitCount() {
		return incompleteCommitCount;
	}

	public CountStatisticHolder getTimeoutRolledbackCount() {
		return timeoutRolledbackCount;
	}

	public CountStatisticHolder getTimeoutCount() {
		return timeoutCount;
	}

	public CountStatisticHolder getActiveTimeoutCount() {
		return activeTimeoutCount;
	}

	public CountStatisticHolder getPrepareTimeoutCount() {
		return prepareTimeoutCount;
	}

	public CountStatisticHolder getPreparedTimeoutCount() {
		return preparedTimeoutCount;
	}

	public CountStatisticHolder getCommitTimeoutCount() {
		return commitTimeoutCount;
	}

	/**
	 * The getter's name matches the field, while the statistic itself is named "ExecutionTime".
	 */
	public TimeStatisticHolder getExcutionTime() {
		return excutionTime;
	}
}
