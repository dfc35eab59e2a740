/*
 * Holds the four count statistics for a JMS client (connections, commits, rollbacks and all
 * transactions) in the inherited statistics table. Each getter looks its statistic up by name and
 * returns whatever is stored, and callers treat null as not yet created. The matching create
 * method builds the statistic with its unit and description and stores it, so a getter and its
 * create method must use the same name field.
 */
package jeus.management.j2ee.jms;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatsImpl;

/** Implementation of StatsImpl for JMSClientStats */
public class JMSClientStatsImpl extends StatsImpl {
	////////////////////////////////////////
	// Constant Definitions
	////////////////////////////////////////
	public String ConnectionCount = "ConnectionCount";
	/**
	 * These statistic names serve both as lookup keys in the getters and as the names given to the
	 * created statistics.
	 */
	public String CommitCount = "CommitCount";
	public String RollbackCount = "RollbackCount";
	public String TransactionCount = "TransactionCount";

	////////////////////////////////////////
	// getConnectionCount
	////////////////////////////////////////
	public CountStatisticImpl getConnectionCount() {
		// The cast assumes that whatever is stored under this name is a CountStatisticImpl.
		return (CountStatisticImpl) getStatistic(ConnectionCount);
	}

	protected CountStatisticImpl createConnectionCount() {
		CountStatisticImpl connectionCount =
				new CountStatisticImpl(ConnectionCount,
									   "connection", // Unit 
									   "the number of live connections for a client" // Description
				);
		// Stores the new statistic so that later getConnectionCount calls find it;
		// JMSClientResource calls this only after its locked recheck finds nothing.
		setStatistic(connectionCount);
		return connectionCount;
	}

	////////////////////////////////////////
	// getCommitCount
	////////////////////////////////////////
	public CountStatisticImpl getCommitCount() {
		return (CountStatisticImpl) getStatistic(CommitCount);
	}

	protected CountStatisticImpl createCommitCount() {
		// Built and stored the same way as the connection count, under the CommitCount name and
		// with transaction as its unit.
		CountStatisticImpl connectionCount = 
				new CountStatisticImpl(CommitCount, 
									   "transaction", // Unit 
									   "the number of committed transactions for a client" // Description
				);
		setStatistic(connectionCount);
		return connectionCount;
	}

	////////////////////////////////////////
	// getRollbackCount
	////////////////////////////////////////
	public CountStatisticImpl getRollbackCount() {
		return (CountStatisticImpl) getStatistic(RollbackCount);
	}

	protected CountStatisticImpl createRollbackCount() {
		CountStatisticImpl connectionCount = 
				   new CountStatisticImpl(RollbackCount, 
										  "transaction", // Unit 
										  "the number of roll-back transactions for a client" // Description
				   );
		// Rollbacks share the transaction unit with commits, so the two counts can be compared
		// directly.
		setStatistic(connectionCount);
		return connectionCount;
	}

	////////////////////////////////////////
	// getTransactionCount
	////////////////////////////////////////

	public CountStatisticImpl getTransactionCount() {
		return (CountStatisticImpl) getStatistic(TransactionCount);
	}

	protected CountStatisticImpl createTransactionCount() {
		// Described as covering all transactions, whereas the commit and rollback counts each
		// cover a single outcome.
		CountStatisticImpl connectionCount = 
				new CountStatisticImpl(TransactionCount, 
									   "transaction", // Unit 
									   "the number of all transactions for a client" // Description
				);
		setStatistic(connectionCount);
		return connectionCount;
	}
}
