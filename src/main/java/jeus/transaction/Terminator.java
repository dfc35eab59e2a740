package jeus.transaction;

import static jeus.util.message.JeusMessage_TM3.*;

import java.util.logging.Level;

import javax.transaction.InvalidTransactionException;

import jeus.transaction.root.RootCoordinator;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;

/** Terminator facilitates commit and rollback decisions
 * for a specified GTIDImpl.
 */
public final class Terminator {

	private final static transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

	/** Tries to commit the given coordinator, or the one associated with the calling thread. */
	public static byte commit(RootCoordinator coord) 
		throws IllegalStateException
	{
		// Stays 0 unless a rollback path sets 1 or phase two reports 4. Zero resources and a
		// prepare result of 2 also end with 0.
		byte response = 0;

		// With no argument, the coordinator is taken from the calling thread's association.
		if (coord == null) {
			if (logger.isLoggable(_5101_LEVEL))
				logger.logp(_5101_LEVEL, "Terminator", "commit", _5101);

			try {
				coord = (RootCoordinator)TMServer.getCoordinator();
			} catch (InvalidTransactionException e) {
				if (logger.isLoggable(_5102_LEVEL))
					logger.logp(_5102_LEVEL, "Terminator", "commit", _5102);

				throw new IllegalStateException("this transaction is already timeout");
			}
		} else {
			if (logger.isLoggable(_5103_LEVEL)) 
				logger.logp(_5103_LEVEL, "Terminator", "commit", _5103, coord);
		}
	
		// Checked again because the lookup from the thread may also yield null, not only the
		// caller.
		if (coord == null) {
			if (logger.isLoggable(_5104_LEVEL)) 
				logger.logp(_5104_LEVEL, "Terminator", "commit", _5104);

			IllegalStateException illegal = new IllegalStateException(ErrorMsgManager.getLocalizedString(_5104));
			throw illegal;
		}

		if (logger.isLoggable(_5105_LEVEL)) 
			logger.logp(_5105_LEVEL, "Terminator", "commit", _5105, coord.getGTID());

		// The finally block clears the thread's association on every exit, returns and exceptions
		// alike.
		try {
			// disable activeTimeOut timer ................................
			if (!coord.disableActiveTO()) {
				// activeTimeOut timer expires
				// the GTID(correspond to coord) has rolled back 
				// now, just disconnect the GTID from thread.
				// ...........................................................
				if (logger.isLoggable(_5106_LEVEL))
					logger.logp(_5106_LEVEL, "Terminator", "commit", _5106, coord.getGTID());

				// The timer already rolled the transaction back, so only the context is dropped;
				// destroy is not called on this path.
				TMServer.disconnectContext();
				return 1;
			}
			else { 
				// invoke "beforeCompletion" of Registered "Synchronization"s
				coord.beforeCompletion();

				// check if a rollback is required
				if (coord.isRollbackOnly()) {
					if (logger.isLoggable(_5107_LEVEL))
						logger.logp(_5107_LEVEL, "Terminator", "commit", _5107, coord.getGTID());

					// Checked after beforeCompletion, so a synchronization that marks
					// rollback-only there still stops the commit.
					coord.rollback();                
					coord.destroy();
					return 1;
				}

				// decides what to do depending on the number of enlisted Resources
				switch (coord.getNumResources()) {
					// No resources means nothing to prepare or commit; synchronizations are
					// completed directly and 0 is returned.
					case 0 :
						if (logger.isLoggable(_5108_LEVEL))
							logger.logp(_5108_LEVEL, "Terminator", "commit", _5108, coord.getGTID());

						coord.afterCompletion(3);
						break;

					// A single resource skips prepare, and the one-phase result is returned as is.
					case 1 :
						if (logger.isLoggable(_5109_LEVEL))
							logger.logp(_5109_LEVEL, "Terminator", "commit", _5109, coord.getGTID());

						response = coord.onePhaseCommit();
						break;

					default :
						if (logger.isLoggable(_5110_LEVEL))
							logger.logp(_5110_LEVEL, "Terminator", "commit", _5110, coord.getGTID());

						// start of 2PC
						// 
						// invoke "prepare" of registered resources
						if (logger.isLoggable(_5111_LEVEL))
							logger.logp(_5111_LEVEL, "Terminator", "commit", _5111, coord.getGTID());

						// Two or more resources go through prepare first.
						int result = coord.prepare();

						if (logger.isLoggable(_5112_LEVEL))
							logger.logp(_5112_LEVEL, "Terminator", "commit", _5112, new Object []{coord.getGTID(), TxStatus.getState((byte)result)});

						switch (result) {
							case 0:
								// everything is okay,
								// so invoke "commit" of registered resources

								if (logger.isLoggable(_5113_LEVEL))
									logger.logp(_5113_LEVEL, "Terminator", "commit", _5113, coord.getGTID());

								int commitResult = coord.commit();
								// Only a commit result of 4 changes the response, and it is
								// counted as an incomplete commit.
								if (commitResult == 4) {
									response = 4;
									JTAStatisticsProvider.incrementIncompleteCommitCount();	
								} 
								break;

							case 1:
								if (logger.isLoggable(_5114_LEVEL))
									logger.logp(_5114_LEVEL, "Terminator", "commit", _5114, coord.getGTID());

								coord.rollback();

								response = 1;
								break;

							case 2:
								if (logger.isLoggable(_5115_LEVEL))
									logger.logp(_5115_LEVEL, "Terminator", "commit", _5115, coord.getGTID());

								// Prepare result 2 leaves nothing to commit, so synchronizations
								// are completed and 0 is returned.
								coord.afterCompletion(3);
								break;
						}	// -end of switch (result)
				}	// -end of switch (coord.getNumResources())

				if (logger.isLoggable(_5116_LEVEL))
					logger.logp(_5116_LEVEL, "Terminator", "commit", _5116, new Object [] {coord.getGTID(), TxStatus.getState(response)});

				// Every path through the resource switch reaches this, so the coordinator is
				// destroyed once per commit.
				coord.destroy();

				return response;
			}
		} finally {
			// disassociate GTID from thread
			// .......................................................
			ThreadContexts.dissociateTransactionID();
		}
	}

	/** Rolls back the given coordinator, or the one associated with the calling thread. */
	public static byte rollback(Coordinator coord) 
		throws IllegalStateException
	{

		// With no argument, the coordinator is taken from the calling thread's association.
		if (coord == null) {
			if(logger.isLoggable(_5117_LEVEL))
				logger.logp(_5117_LEVEL, "Terminator", "rollback", _5117);

			try {
				coord = TMServer.getCoordinator();
			} catch (InvalidTransactionException e) {
				if(logger.isLoggable(_5118_LEVEL))
					logger.logp(_5118_LEVEL, "Terminator", "rollback", _5118);

				throw new IllegalStateException("this transaction is already timeout");
			}
		} else {
			if(logger.isLoggable(_5119_LEVEL))
				logger.logp(_5119_LEVEL, "Terminator", "rollback", _5119, coord);
		}

		if (coord == null) {
			if(logger.isLoggable(_5120_LEVEL))
				logger.logp(_5120_LEVEL, "Terminator", "rollback", _5120);

			IllegalStateException illegal = new IllegalStateException(ErrorMsgManager.getLocalizedString(_5120));
			throw illegal;
		}

		try {
			// disable activeTimeOut timer ................................
			if (!coord.disableActiveTO()) {
				// activeTimeOut timer expires
				// the GTID has rolled back already.
				// ........................................................
				if(logger.isLoggable(_5121_LEVEL))
					logger.logp(_5121_LEVEL, "Terminator", "rollback", _5121, coord.getGTID());

				// The timer already rolled back; destroy is skipped, but the finally block still
				// clears the association.
				return 1;
			}
			else {
				if(logger.isLoggable(_5122_LEVEL))
					logger.logp(_5122_LEVEL, "Terminator", "rollback", _5122, coord.getGTID());

				// The rollback result is returned unchanged.
				byte result = coord.rollback();
				coord.destroy();
				return result;
			}
		} finally {
			// disassociate GTID from thread .............................
			ThreadContexts.dissociateTransactionID();
		}
	}

	/**
	 *  Runs the prepare phase for an XA prepare request
	 *  and returns the XA result code of the decision.
	 */
	public static byte prepareForXA(RootCoordinator coord) {
		// There is no finally block here, so the thread association is left alone except on
		// timeout.
		if(coord == null)
			return -4;

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "prepareForXA called for the GTID " + coord.getGTID());

		// disable activeTimeOut timer ................................
		if (!coord.disableActiveTO()) {
			// activeTimeOut timer expires
			// the GTID has rolled back already.
			// ...........................................................
			TMServer.disconnectContext();

			// After a timed-out transaction the context is disconnected before returning 106.
			return 106;
		}

		// invoke "beforeCompletion" of synchronizations
		coord.beforeCompletion();

		// check if a rollback is required
		if (coord.isRollbackOnly()) {
			coord.rollback();
			coord.destroy();
			return 100;
		}

		// decides what to do depending on the number of enlisted Resources

		switch (coord.getNumResources()) {
			// Zero resources ends with the value logged as READ_ONLY, after synchronizations
			// complete and the coordinator is destroyed.
			case 0 :
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "No resource for this tx, prepareForXA result is READ_ONLY for the GTID " + coord.getGTID());

				coord.afterCompletion(3);
				coord.destroy();
				return 3;

			// One resource also goes through prepare; unlike commit there is no one-phase path
			// here.
			default:
				// continue for 2-phase.
				int result = coord.prepare();

				if (logger.isLoggable(_5124_LEVEL))
					logger.logp(_5124_LEVEL, "Terminator", "prepareForXA", _5124);

				switch (result) {
					case 0:
						if(logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "prepareForXA result is XA_OK for the GTID " + coord.getGTID());
						// The coordinator is kept, not destroyed, so commitForXA can run phase two
						// later.
						return 0;
					case 1:
						if(logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "prepareForXA result is ROLLBACK for the GTID " + coord.getGTID());
						coord.rollback();
						coord.destroy();
						return 100;
					case 2:
						if(logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "prepareForXA result is READ_ONLY for the GTID " + coord.getGTID());
						coord.afterCompletion(3);
						coord.destroy();
						return 3;
				}
		}

		// Reached only when prepare returns something other than 0, 1 or 2; the coordinator is
		// neither rolled back nor destroyed.
		return -3;
	}

	// Commits a transaction that has already been prepared.
	public static byte commitForXA(RootCoordinator coord) {
		int commitResult = 0;

		if (coord == null) {
			// A null coordinator gives 4, the same value as an incomplete commit, but it is not
			// counted in statistics.
			return 4;
		}

		if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "commitForXA called for the GTID " + coord.getGTID());

		// Timer and beforeCompletion are not touched here; prepareForXA does both.
		switch (coord.getNumResources()) {
			case 0 :
				coord.afterCompletion(3);
				break;

			default :
				// start of phase 2 :: now, invoke "commit" of registered resources
				commitResult = coord.commit();
				break;
		}

		byte response = 0;
		if(commitResult == 4) {
			response = 4;
			JTAStatisticsProvider.incrementIncompleteCommitCount();
		}

		// The coordinator is destroyed after either branch.
		coord.destroy();

		return response;
	}
}
