/*
 * Runs one global transaction from enlistment to completion, with subclasses filling in the hooks.
 * While status is 0 or 1, local resources and synchronizations are collected. The caller then
 * drives beforeCompletion, then prepare, which ends every resource and sorts them by their prepare
 * result, and then commit or rollback; onePhaseCommit is the single-resource route. Each
 * completion path tells the synchronizations the final state through afterCompletion, and destroy
 * releases the lists afterwards. An active timer scheduled at construction calls activeTimeout,
 * which rolls back unless disableActiveTO or a phase change has moved status out of 0 and 1 first.
 */
package jeus.transaction;

import java.util.Vector;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.ejb.container.EJBSynchronization;
import jeus.transaction.collector.OnePCommitResponseCollector;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.resources.LocalResource;
import jeus.util.JeusRuntimeException;
import jeus.util.TimerService;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM3;

/**
 * Coordinator class provides the methods that are required to run a base
 * global transaction. Subclasses fill in the template hooks.
 */
public abstract class Coordinator {
	protected static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

	/**
	 * Only a default, since the constructor replaces it with its argument. It is treated as
	 * milliseconds: getTransaction divides it by 1000.
	 */
	protected long timeout = TMConfig.activeTO;

	protected final long prepareTO = TMConfig.prepareTO;

	protected final GTID gtid;
	/**
	 * Counter for branch qualifiers handed out by createXID; it is read and incremented only under
	 * bqSync.
	 */
	private byte bqCount;
	private boolean rollbackOnly;
	/**
	 * Lifecycle code of this transaction. isNotRunningTransaction treats only 0 and 1 as running;
	 * prepare, commit, rollback, onePhaseCommit and disableActiveTO move it to other values, which
	 * then block new registrations and the active timeout.
	 */
	protected int status = 0;
	/**
	 * True only while beforeCompletion runs, so synchronizations can enlist resources or further
	 * synchronizations even if status has already left 0 and 1.
	 */
	protected boolean isInBeforeCompletion;

	/**
	 * Lock for the check-then-set of status in registration, disableActiveTO and activeTimeout;
	 * prepare, commit and rollback write status without taking it.
	 */
	protected final Object statusSync = new Object();
	private final Object bqSync = new Object();
	/**
	 * Scheduled once in the constructor and cancelled by disableActiveTO.
	 */
	private final ActiveTimerEntry activeTimer;
	private PropagationContext ctx;
	private TransactionImpl transaction;
	/**
	 * Every registered resource, in order of registration; destroy sets it to null.
	 */
	protected Vector localResources = new Vector(5);
	/**
	 * Registered synchronizations, held as Object; destroy sets it to null.
	 */
	private Vector localSyncs = new Vector(5);

	/**
	 * Collects the responses passed to onePhaseCommitResponse.
	 */
	private final OnePCommitResponseCollector opcCollector = new OnePCommitResponseCollector();
	/**
	 * Filled by prepare with the resources that returned 0 or 1. Commit and the prepared branch of
	 * rollback iterate it, so they depend on prepare having run.
	 */
	private Vector localPrepared;
	/**
	 * The resource whose prepare returned 5. It is kept out of localPrepared, and in this class
	 * only rollback uses it, after the prepared ones.
	 */
	protected LocalResource localXAResource;

	private final long startTime;

	private boolean isDisabledActiveTimer;

	// If prepare is called, it must be TRUE
	// Especially, this flag must be used when rollback
	// if isPrepare is TRUE, only prepared resource are rollbacked
	// otherwise, all resources are rollbacked.
	protected boolean isPrepareCalled;

	private boolean isAlreadyAssociated;

	/**
	 * Name of the thread recorded by coordinatorAssociated, or null when no thread is associated.
	 */
	private String associatedThread;

	/**
	 * Set by prepare when it takes the no-resource path.
	 */
	private boolean isPreparedReadOnly;

	protected Coordinator(GTID gtid, long timeout) throws TMNotAvailableException {
		// Refuses to create a coordinator while the server is suspended, before any field or timer
		// is set up.
		if (TMServer.isSuspend())
			throw new TMNotAvailableException("This Transaction Manager is suspended to down engine container");
		this.gtid = gtid;
		this.timeout = timeout;
		activeTimer = new ActiveTimerEntry(this);
		startTime = System.currentTimeMillis();
		if (logger.isLoggable(JeusMessage_TM3._5201_LEVEL)) {
			// The logged expiry is start plus timeout; for example 1000 + 30000 gives 31000.
			long time = startTime + timeout;
			logger.logp(JeusMessage_TM3._5201_LEVEL, "TimerEntry", "<init>", JeusMessage_TM3._5201,
					new Object[] { this, String.valueOf(time) });
		}
		// The timer entry holds this coordinator and fires after timeout; disableActiveTO cancels
		// it.
		TimerService.getTimer().schedule(activeTimer, timeout);
	}

	/**
	 * Registers a local resource. If the transaction is no longer running,
	 * JeusRuntimeException is thrown.
	 */
	public final void registerResource(LocalResource resource) {
		if (logger.isLoggable(JeusMessage_TM1._3605_LEVEL)) {
			logger.logp(JeusMessage_TM1._3605_LEVEL, "Coordinator", "registerResource", JeusMessage_TM1._3605,
					new Object[] { resource, gtid });
		}

		// Subclass hook, run before the status check and outside statusSync.
		beforeRegisterResource();

		synchronized (statusSync) {
			// Registration is allowed while status is 0 or 1, or during beforeCompletion.
			// Otherwise the resource is rejected with an exception and is not added.
			if (isNotRunningTransaction() && !isInBeforeCompletion) {
				if (logger.isLoggable(JeusMessage_TM1._3612_LEVEL)) {
					logger.logp(JeusMessage_TM1._3612_LEVEL, "Coordinator", "registerResource", JeusMessage_TM1._3612,
							new Object[] { gtid, TxStatus.getState(status) });
				}
				throw new JeusRuntimeException(JeusMessage_TM1._3612,
						new String[] { gtid.toString(), TxStatus.getState(status) });
			}
			// Added under statusSync, so the check and the add cannot interleave with
			// disableActiveTO or activeTimeout.
			localResources.add(resource);
		}
		if (logger.isLoggable(JeusMessage_TM1._3613_LEVEL)) {
			logger.logp(JeusMessage_TM1._3613_LEVEL, "Coordinator", "registerResource", JeusMessage_TM1._3613,
					new Object[] { resource, gtid });
		}
	}

	protected void beforeRegisterResource() {
	}

	/**
	 * Registers a synchronization.
	 * 
	 * @exception if
	 *                status is already completed, JeusRuntimeException is
	 *                thrown.
	 */
	public final void registerSynchronization(Object sync) {
		if (logger.isLoggable(JeusMessage_TM1._3614_LEVEL)) {
			logger.logp(JeusMessage_TM1._3614_LEVEL, "Coordinator", "registerSynchronization", JeusMessage_TM1._3614,
					new Object[] { sync, gtid });
		}

		// Same subclass hook as for resources.
		beforeRegisterResource();

		synchronized (statusSync) {
			if (isNotRunningTransaction() && !isInBeforeCompletion) {
				if (logger.isLoggable(JeusMessage_TM1._3616_LEVEL)) {
					logger.logp(JeusMessage_TM1._3616_LEVEL, "Coordinator", "registerSynchronization",
							JeusMessage_TM1._3616, new Object[] { gtid, TxStatus.getState(status) });
				}

				// reset the EJB synchronization's transaction before rejecting it
				if (sync instanceof EJBSynchronization) {
					if (logger.isLoggable(JeusMessage_TM1._3617_LEVEL)) {
						logger.logp(JeusMessage_TM1._3617_LEVEL, "Coordinator", "registerSynchronization",
								JeusMessage_TM1._3617);
					}

					((EJBSynchronization) sync).resetTransaction();
				}

				throw new JeusRuntimeException(JeusMessage_TM1._3618, gtid.toString());
			}
			// Stored as Object; beforeCompletion and afterCompletion later cast each entry to
			// Synchronization.
			localSyncs.add(sync);
		}
		if (logger.isLoggable(JeusMessage_TM1._3619_LEVEL)) {
			logger.logp(JeusMessage_TM1._3619_LEVEL, "Coordinator", "registerSynchronization", JeusMessage_TM1._3619,
					new Object[] { sync, gtid });
		}
	}

	//-------------------------------------------------------------------------
	//
	//   TIMER ENTRY for ACTIVE TIMEOUT
	//
	//-------------------------------------------------------------------------
	public final boolean disableActiveTO() {
		if (logger.isLoggable(JeusMessage_TM1._3626_LEVEL)) {
			logger.logp(JeusMessage_TM1._3626_LEVEL, "Coordinator", "disableActiveTO", JeusMessage_TM1._3626, gtid);
		}
		synchronized (statusSync) {
			// already disabled by an earlier call
			if (isDisabledActiveTimer) {
				return true;
			}
			// Fails once the transaction has left 0 and 1, for example after activeTimeout has set
			// 9, so the caller learns the timer got there first.
			if (isNotRunningTransaction()) {
				if (logger.isLoggable(JeusMessage_TM1._3627_LEVEL)) {
					logger.logp(JeusMessage_TM1._3627_LEVEL, "Coordinator", "disableActiveTO", JeusMessage_TM1._3627,
							gtid);
				}
				return false;
			}
			// block the transaction to avoid thread concurrency
			status = 7;
			isDisabledActiveTimer = true;
			// Status and cancellation change under the same lock that activeTimeout takes, so at
			// most one of the two goes ahead.
			activeTimer.cancel();
			if (logger.isLoggable(JeusMessage_TM1._3628_LEVEL)) {
				logger.logp(JeusMessage_TM1._3628_LEVEL, "Coordinator", "disableActiveTO", JeusMessage_TM1._3628, gtid);
			}
			return true;
		}
	}

	/**
	 * Runs when the active timer fires. It checks and sets status under statusSync, then outside
	 * the lock marks the GTID, counts the timeout, notifies EJB synchronizations, rolls back and
	 * destroys. If status is already outside 0 and 1, it does nothing.
	 */
	final void activeTimeout() {
		if (logger.isLoggable(JeusMessage_TM1._3629_LEVEL)) {
			logger.logp(JeusMessage_TM1._3629_LEVEL, "Coordinator", "activeTimeout", JeusMessage_TM1._3629, gtid);
		}
		synchronized (statusSync) {
			if (isNotRunningTransaction()) {
				if (logger.isLoggable(JeusMessage_TM1._3630_LEVEL)) {
					logger.logp(JeusMessage_TM1._3630_LEVEL, "Coordinator", "activeTimeout", JeusMessage_TM1._3630,
							gtid);
				}
				return;
			}
			status = 9;
		}
		gtid.setActiveTimedOut();
		if (logger.isLoggable(JeusMessage_TM1._3632_LEVEL)) {
			logger.logp(JeusMessage_TM1._3632_LEVEL, "Coordinator", "activeTimeout", JeusMessage_TM1._3632, gtid);
		}
		JTAStatisticsProvider.incrementActiveTimeOutCount();
		handleCommonTimeOut();
		// rollback sets status to 4 and calls afterCompletion(4) before destroy drops the lists
		// that rollback reads.
		rollback();
		destroy();
	}

	protected final boolean isNotRunningTransaction() {
		// Example: 0 or 1 give false; 2, 7 or 9 give true.
		return status != 0 && status != 1;
	}

	//---------- END OF ACTIVE TIMER ------------------------------------------

	protected final void handleCommonTimeOut() {
		// Shared by timeout paths: it counts both a timed-out rollback and a timeout, then
		// notifies the EJB synchronizations.
		JTAStatisticsProvider.incrementTimeOutRolledbackCount();
		JTAStatisticsProvider.incrementTimeOutCount();
		ejbSynchronizationTimeOut();
	}

	/**
	 * Runs every synchronization's beforeCompletion with the GTID bound to the current thread,
	 * between the pre and post hooks. A failing synchronization is logged and the rest still run.
	 * The count is read once, so synchronizations registered during the loop are not called here.
	 */
	public final void beforeCompletion() {
		if (logger.isLoggable(JeusMessage_TM1._3633_LEVEL)) {
			logger.logp(JeusMessage_TM1._3633_LEVEL, "Coordinator", "beforeCompletion", JeusMessage_TM1._3633, gtid);
		}
		// Set before any callback, so registrations made from inside beforeCompletion pass the
		// status check.
		isInBeforeCompletion = true;
		ThreadContexts.associateTransactionID(gtid);

		preBeforeCompletion(); // template pattern

		if (logger.isLoggable(JeusMessage_TM1._3637_LEVEL)) {
			logger.logp(JeusMessage_TM1._3637_LEVEL, "Coordinator", "beforeCompletion", JeusMessage_TM1._3637, gtid);
		}

		int len_localSyncs = localSyncs.size();
		Synchronization sync = null;
		for (int i = 0; i < len_localSyncs; i++) {
			// call beforeCompletion
			try {
				sync = (Synchronization) localSyncs.elementAt(i);
				if (logger.isLoggable(JeusMessage_TM1._3638_LEVEL)) {
					logger.logp(JeusMessage_TM1._3638_LEVEL, "Coordinator", "beforeCompletion", JeusMessage_TM1._3638,
							new Object[] { sync, gtid });
				}

				sync.beforeCompletion();
			} catch (Throwable ex) {
				if (logger.isLoggable(JeusMessage_TM1._3639_LEVEL)) {
					logger.logp(JeusMessage_TM1._3639_LEVEL, "Coordinator", "beforeCompletion", JeusMessage_TM1._3639,
							new Object[] { sync, gtid }, ex);
				}
			}
		}

		postBeforeCompletion(); // template pattern
		isInBeforeCompletion = false;

		if (logger.isLoggable(JeusMessage_TM1._3644_LEVEL)) {
			logger.logp(JeusMessage_TM1._3644_LEVEL, "Coordinator", "beforeCompletion", JeusMessage_TM1._3644, gtid);
		}
	}

	protected void postBeforeCompletion() {
	}

	protected void preBeforeCompletion() {
	}

	/**
	 * template method. Ends and prepares the local resources and returns the
	 * global decision. Any failure leads to a rollback decision.
	 */
	public final byte prepare() {
		if (logger.isLoggable(JeusMessage_TM1._3645_LEVEL)) {
			logger.logp(JeusMessage_TM1._3645_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3645, gtid);
		}

		// Leaving the running range first means a firing active timer finds nothing to do and new
		// registrations are refused; the finally block sets 2 whatever the outcome.
		status = 7; // active timer is ignored
		try {
			// A true result from the hook already forces rollback, but the resources are still
			// ended and prepared.
			boolean rollback = prePrepare();

			// prepare local resources
			if (logger.isLoggable(JeusMessage_TM1._3649_LEVEL)) {
				logger.logp(JeusMessage_TM1._3649_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3649, gtid);
			}
			int len_localResources = localResources.size();
			// Replaced on every call to prepare.
			localPrepared = new Vector(len_localResources);
			// enforce end before prepare
			forcelyEndResources(len_localResources);

			// Results are sorted as follows: 0 keeps the resource for commit, 1 keeps it and
			// forces a rollback decision, 5 sets it aside as localXAResource, and 2 or any other
			// value drops it. For example, results 0, 5, 1 leave two resources in localPrepared,
			// set localXAResource and return 1.
			for (int i = 0; i < len_localResources; i++) {
				LocalResource rsc = (LocalResource) localResources.elementAt(i);

				if (logger.isLoggable(JeusMessage_TM1._3651_LEVEL)) {
					logger.logp(JeusMessage_TM1._3651_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3651,
							new Object[] { rsc, gtid });
				}

				switch (rsc.prepare()) {
				case 2:
					if (logger.isLoggable(JeusMessage_TM1._3654_LEVEL)) {
						logger.logp(JeusMessage_TM1._3654_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3654,
								new Object[] { rsc, gtid });
					}
					break;
				case 0:
					localPrepared.add(rsc);
					if (logger.isLoggable(JeusMessage_TM1._3652_LEVEL)) {
						logger.logp(JeusMessage_TM1._3652_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3652,
								new Object[] { rsc, gtid });
					}
					continue;
				case 5:
					localXAResource = rsc;
					if (logger.isLoggable(JeusMessage_TM1._3655_LEVEL)) {
						logger.logp(JeusMessage_TM1._3655_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3655,
								new Object[] { rsc, gtid });
					}
					continue;
				case 1:
					rollback = true;
					localPrepared.add(rsc);
					if (logger.isLoggable(JeusMessage_TM1._3653_LEVEL)) {
						logger.logp(JeusMessage_TM1._3653_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3653,
								new Object[] { rsc, gtid });
					}
					continue;
				default:
					continue;
				}
			}
			// The subclass sees the combined flag and may change it.
			rollback = postPrepare(rollback);

			// rollback is right, if a resource's prepare is failed.
			if (rollback || rollbackOnly) {
				if (logger.isLoggable(JeusMessage_TM1._3671_LEVEL)) {
					logger.logp(JeusMessage_TM1._3671_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3671, gtid);
				}
				// A flag set by setRollbackOnly overrides the resource votes.
				setGlobalDecision((byte) 1);
				return 1;
			}
			// Additional check : if there has been no resource
			if (isNoResource()) {
				// Reached when no resource returned 0 or 1, for example when all returned 2 or the
				// only resource returned 5.
				isPreparedReadOnly = true;
				setGlobalDecision((byte) 2);
				byte result = setReadOnlyStatus();
				if (logger.isLoggable(JeusMessage_TM1._3672_LEVEL)) {
					logger.logp(JeusMessage_TM1._3672_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3672,
							new Object[] { gtid, TxStatus.getState(result) });
				}
				return result;
			}
			setGlobalDecision((byte) 0);
			byte result = setCommitStatus();
			if (logger.isLoggable(JeusMessage_TM1._3672_LEVEL)) {
				logger.logp(JeusMessage_TM1._3672_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3672,
						new Object[] { gtid, TxStatus.getState(result) });
			}
			return result;
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_TM1._3676_LEVEL)) {
				logger.logp(JeusMessage_TM1._3676_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3676, gtid, ex);
			}
			try {
				// Recording the rollback decision may itself fail; that failure is printed and 1
				// is still returned.
				setGlobalDecision((byte) 1);
			} catch (TMException e) {
				e.printStackTrace();
			}
			return 1;
		} finally {
			// Runs after every return above, so status is 2 even for a rollback decision.
			status = 2;
		}
	}

	/**
	 * Calls enforceEnd on the first n resources and returns the last one visited, or null when n
	 * is 0. onePhaseCommit passes 1 to end and obtain the first resource.
	 */
	private LocalResource forcelyEndResources(int len_localResources) {
		LocalResource rsc = null;
		for (int i = 0; i < len_localResources; i++) {
			rsc = (LocalResource) localResources.elementAt(i);

			if (logger.isLoggable(JeusMessage_TM1._3650_LEVEL)) {
				logger.logp(JeusMessage_TM1._3650_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3650,
						new Object[] { rsc, gtid });
			}

			rsc.enforceEnd();
		}
		return rsc;
	}

	/**
	 * This method is to be blank. Subclasses may override it to record the
	 * global decision.
	 * 
	 * @exception TMException
	 *                if the decision cannot be recorded.
	 */
	protected void setGlobalDecision(byte rollback) throws TMException {
	}

	/**
	 * Called by prepare when the transaction is to be committed.
	 */
	protected abstract byte setCommitStatus();

	/**
	 * Called by prepare on the no-resource path; its result becomes prepare's return value.
	 */
	protected abstract byte setReadOnlyStatus();

	/**
	 * Counts only localPrepared, so the answer is meaningful only after prepare has filled it.
	 */
	protected boolean isNoResource() {
		return localPrepared.size() == 0;
	}

	/**
	 * After prepare, called by prepare. It must return hadRollback status.
	 */
	protected abstract boolean postPrepare(boolean rollback);

	/**
	 * Before prepare, called by prepare. Returns whether a rollback is
	 * required.
	 */
	protected boolean prePrepare() {
		return false;
	}

	/**
	 * template method. Commits the prepared local resources and returns the
	 * outcome.
	 */
	public final byte commit() {
		if (logger.isLoggable(JeusMessage_TM1._3696_LEVEL)) {
			logger.logp(JeusMessage_TM1._3696_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3696, gtid);
		}
		// Leaves the running range, so the active timer and new registrations are refused.
		status = 8;

		// Stays 3 unless preCommit replaces it or a resource returns 4. Once set to 4 in the loop,
		// later resources cannot reset it.
		byte response = 3;
		boolean notified = false;
		try {
			response = preCommit(response); // template method

			// call commit for prepared resources.
			if (logger.isLoggable(JeusMessage_TM1._3700_LEVEL)) {
				logger.logp(JeusMessage_TM1._3700_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3700, gtid);
			}

			int len_localPrepared = localPrepared.size();
			for (int i = 0; i < len_localPrepared; i++) {
				LocalResource rsc = (LocalResource) localPrepared.elementAt(i);

				if (logger.isLoggable(JeusMessage_TM1._3701_LEVEL)) {
					logger.logp(JeusMessage_TM1._3701_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3701,
							new Object[] { rsc, gtid });
				}
				// Every prepared resource is committed, even after an earlier one returned 4.
				if (rsc.commit() == 4) {
					response = 4;
					if (logger.isLoggable(JeusMessage_TM1._3702_LEVEL)) {
						logger.logp(JeusMessage_TM1._3702_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3702,
								new Object[] { rsc, gtid });
					}
				}
			}
			if (logger.isLoggable(JeusMessage_TM1._3703_LEVEL)) {
				logger.logp(JeusMessage_TM1._3703_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3703, gtid);
			}

			// Set before the callback, so the catch block does not notify the synchronizations a
			// second time.
			notified = true;
			// Synchronizations always receive 3 here, even when the response has become 4.
			afterCompletion(3);

			// The subclass gets the response after the synchronizations were notified and may
			// change it.
			response = postCommit(response); // internal job
		} catch (Throwable ex) {
			// The exception is reported as an incomplete commit (4), synchronizations not yet
			// told are told 3 as above, and the finally block still sets status 3.
			if (logger.isLoggable(JeusMessage_TM1._3710_LEVEL)) {
				logger.logp(JeusMessage_TM1._3710_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3710, gtid, ex);
			}
			response = 4;
			if (!notified)
				afterCompletion(3);
		} finally {
			status = 3;
		}
		if (logger.isLoggable(JeusMessage_TM1._3712_LEVEL)) {
			logger.logp(JeusMessage_TM1._3712_LEVEL, "Coordinator", "commit", JeusMessage_TM1._3712,
					new Object[] { gtid, TxStatus.getState(response) });
		}
		return response;
	}

	/**
	 * template method It may be overrided
	 * 
	 * @return byte specified status.
	 */
	protected byte preCommit(byte response) throws TMException {
		return response;
	}

	protected abstract byte postCommit(byte response);

	/**
	 * Logic for rollback. Resource's rollback is called.
	 */
	public final byte rollback() {
		if (logger.isLoggable(JeusMessage_TM1._3715_LEVEL)) {
			logger.logp(JeusMessage_TM1._3715_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3715, gtid);
		}
		// Leaves the running range before any resource work.
		status = 9;
		byte response;

		try {
			// The hook's result is the starting value. It is handed to each resource's rollback in
			// turn, and each returned value is passed to the next.
			response = preRollback();

			if (logger.isLoggable(JeusMessage_TM1._3719_LEVEL)) {
				logger.logp(JeusMessage_TM1._3719_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3719,
						new Object[] { (isPrepareCalled ? "requiring" : "all"), gtid });
			}
			if (isPrepareCalled) {
				int len_localPrepared = localPrepared.size();
				// rollback for resource prepared already.
				for (int i = 0; i < len_localPrepared; i++) {
					// A failure on one prepared resource is caught, so the others are still rolled
					// back.
					try {
						LocalResource rsc = (LocalResource) localPrepared.elementAt(i);

						if (logger.isLoggable(JeusMessage_TM1._3720_LEVEL)) {
							logger.logp(JeusMessage_TM1._3720_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3720,
									new Object[] { rsc, gtid });
						}

						response = rsc.rollback(response);
					} catch (Throwable ex) {
						logger.log("Unkown exception on TM logging, please fix this.");
					}
				}

				// localXAResource is rolled back last, after every prepared resource.
				if (localXAResource != null) {
					if (logger.isLoggable(JeusMessage_TM1._3721_LEVEL)) {
						logger.logp(JeusMessage_TM1._3721_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3721,
								new Object[] { localXAResource, gtid });
					}
					response = localXAResource.rollback(response);
				}
			} else {
				int len_localResources = localResources.size();

				// enforce end before rollback
				forcelyEndResources(len_localResources);

				// In this branch a failing resource leaves the loop for the outer catch, so the
				// remaining resources are not called.
				for (int i = 0; i < len_localResources; i++) {
					LocalResource rsc = (LocalResource) localResources.elementAt(i);

					if (logger.isLoggable(JeusMessage_TM1._3723_LEVEL)) {
						logger.logp(JeusMessage_TM1._3723_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3723,
								new Object[] { rsc, gtid });
					}

					response = rsc.rollback(response);
				}
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_TM1._3724_LEVEL)) {
				logger.logp(JeusMessage_TM1._3724_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3724, gtid, ex);
			}
			// The return below still runs the finally block, so status becomes 4 and the
			// synchronizations are told 4.
			response = 4;
			return response;
		} finally {
			if (logger.isLoggable(JeusMessage_TM1._3726_LEVEL)) {
				logger.logp(JeusMessage_TM1._3726_LEVEL, "Coordinator", "rollback", JeusMessage_TM1._3726, gtid);
			}
			status = 4;
			// Synchronizations get 4 on every rollback path.
			afterCompletion(4);
		}
		return response;
	}

	protected abstract byte preRollback() throws TMException;

	/**
	 * 1 phase commit logic.
	 */
	public final byte onePhaseCommit() {
		if (logger.isLoggable(JeusMessage_TM1._3727_LEVEL)) {
			logger.logp(JeusMessage_TM1._3727_LEVEL, "Coordinator", "onePhaseCommit", JeusMessage_TM1._3727, gtid);
		}
		status = 8; // active timer is ignored
		byte response = 0;
		try {
			// Only the first registered resource is ended and committed in one phase. With no
			// resources the lookup throws, and the result is 4.
			LocalResource rsc = forcelyEndResources(1);
			response = rsc.onePhaseCommit();
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_TM1._3730_LEVEL)) {
				logger.logp(JeusMessage_TM1._3730_LEVEL, "Coordinator", "onePhaseCommit", JeusMessage_TM1._3730, gtid,
						ex);
			}
			response = 4;
			return response;
		} finally {
			// Maps the result to the status passed to afterCompletion: 0 gives 3, 1 and 4 give 4,
			// and any other value leaves status at 8.
			switch (response) {
			case 0:
				if (logger.isLoggable(JeusMessage_TM1._3731_LEVEL)) {
					logger.logp(JeusMessage_TM1._3731_LEVEL, "Coordinator", "onePhaseCommit", JeusMessage_TM1._3731,
							gtid);
				}
				status = 3;
				break;
			case 1:
				if (logger.isLoggable(JeusMessage_TM1._3732_LEVEL)) {
					logger.logp(JeusMessage_TM1._3732_LEVEL, "Coordinator", "onePhaseCommit", JeusMessage_TM1._3732,
							gtid);
				}
				status = 4;
				break;
			case 4:
				if (logger.isLoggable(JeusMessage_TM1._3733_LEVEL)) {
					logger.logp(JeusMessage_TM1._3733_LEVEL, "Coordinator", "onePhaseCommit", JeusMessage_TM1._3733,
							gtid);
				}
				status = 4;
				break;
			default:
				break;
			}
			if (logger.isLoggable(JeusMessage_TM1._3734_LEVEL)) {
				logger.logp(JeusMessage_TM1._3734_LEVEL, "Coordinator", "onePhaseCommit", JeusMessage_TM1._3734, gtid);
			}
			afterCompletion(status);
		}
		return response;
	}

	public final void onePhaseCommitResponse(byte response) {
		if (logger.isLoggable(JeusMessage_TM1._3735_LEVEL)) {
			logger.logp(JeusMessage_TM1._3735_LEVEL, "Coordinator", "onePhaseCommitResponse", JeusMessage_TM1._3735,
					new Object[] { TxStatus.getState(response), gtid });
		}
		opcCollector.received(response);
	}

	/**
	 * call afterCompletion to objects. completing event.
	 */
	public final void afterCompletion(int state) {
		if (logger.isLoggable(JeusMessage_TM1._3736_LEVEL)) {
			logger.logp(JeusMessage_TM1._3736_LEVEL, "Coordinator", "afterCompletion", JeusMessage_TM1._3736,
					new Object[] { gtid, TxStatus.getState(state) });
		}
		// Unbinds the GTID from the current thread first; beforeCompletion and flush bind it.
		ThreadContexts.dissociateTransactionID();
		// Only 3 counts as committed; every other state, 8 included, counts as rolled back.
		if (state == 3)
			JTAStatisticsProvider.incrementCommittedCount();
		else
			JTAStatisticsProvider.incrementRolledbackCount();

		int len_localSyncs = localSyncs.size();
		for (int i = 0; i < len_localSyncs; i++) {
			Synchronization sync = (Synchronization) localSyncs.elementAt(i);
			try {
				if (logger.isLoggable(JeusMessage_TM1._3737_LEVEL)) {
					logger.logp(JeusMessage_TM1._3737_LEVEL, "Coordinator", "afterCompletion", JeusMessage_TM1._3737,
							new Object[] { sync, gtid, TxStatus.getState(state) });
				}

				// A failing synchronization is logged and the rest still receive the state.
				sync.afterCompletion(state);
			} catch (Throwable ex) {
				if (logger.isLoggable(JeusMessage_TM1._3738_LEVEL)) {
					logger.logp(JeusMessage_TM1._3738_LEVEL, "Coordinator", "afterCompletion", JeusMessage_TM1._3738,
							new Object[] { sync, gtid, TxStatus.getState(state) }, ex);
				}
			}
		}

		if (logger.isLoggable(JeusMessage_TM1._3740_LEVEL)) {
			logger.logp(JeusMessage_TM1._3740_LEVEL, "Coordinator", "afterCompletion", JeusMessage_TM1._3740, gtid);
		}
	}

	public final void setRollbackOnly() {
		if (logger.isLoggable(JeusMessage_TM1._3758_LEVEL)) {
			logger.logp(JeusMessage_TM1._3758_LEVEL, "Coordinator", "setRollbackOnly", JeusMessage_TM1._3758, gtid);
		}

		rollbackOnly = true;
		// Status 1 stays inside the running range, so resources and synchronizations can still be
		// registered; prepare later turns the flag into a rollback decision.
		status = 1;
	}

	public final boolean isRollbackOnly() {
		if (logger.isLoggable(JeusMessage_TM1._3759_LEVEL)) {
			logger.logp(JeusMessage_TM1._3759_LEVEL, "Coordinator", "isRollbackOnly", JeusMessage_TM1._3759,
					new Object[] { gtid, (rollbackOnly ? "" : "not ") });
		}

		return rollbackOnly;
	}

	public final int getStatus() {
		return status;
	}

	public final Transaction getTransaction() {
		if (logger.isLoggable(JeusMessage_TM1._3761_LEVEL)) {
			logger.logp(JeusMessage_TM1._3761_LEVEL, "Coordinator", "getTransaction", JeusMessage_TM1._3761, gtid);
		}

		if (transaction == null) {
			// Created on the first call and kept until destroy clears it. The timeout goes in as
			// whole seconds: 30000 becomes 30, and 1999 becomes 1.
			transaction = new TransactionImpl(this, gtid, (int) (timeout / 1000));
		}
		return transaction;
	}

	public final GTID getGTID() {
		if (logger.isLoggable(JeusMessage_TM1._3763_LEVEL)) {
			logger.logp(JeusMessage_TM1._3763_LEVEL, "Coordinator", "getGTID", JeusMessage_TM1._3763, gtid);
		}

		return gtid;
	}

	protected final Xid createXID() {
		byte seq;
		synchronized (bqSync) {
			// The post-increment under bqSync gives each call its own sequence number. Being a
			// byte, it runs 0..127 and then -128..-1, so values repeat after 256 calls.
			seq = bqCount++;
		}
		byte[] bq = TMServer.makeBQ(gtid, seq);

		if (logger.isLoggable(JeusMessage_TM1._3764_LEVEL)) {
			logger.logp(JeusMessage_TM1._3764_LEVEL, "Coordinator", "createXID", JeusMessage_TM1._3764, new Object[] {
					new Byte(bqCount), gtid });
		}

		// The XID uses the GTID bytes as its global part and the per-call qualifier as its branch.
		return new XidImpl(gtid.toBytes(), bq);
	}

	final LocalResource getLocalResource(XAResource xaRsc) {
		if (logger.isLoggable(JeusMessage_TM1._3765_LEVEL)) {
			logger.logp(JeusMessage_TM1._3765_LEVEL, "Coordinator", "getLocalResource", JeusMessage_TM1._3765,
					new Object[] { xaRsc, gtid });
		}

		int len = localResources.size();
		LocalResource rsc = null;
		for (int i = 0; i < len; i++) {
			rsc = (LocalResource) localResources.elementAt(i);
			// Matches by identity, not equals; the first match wins, and null means the resource
			// was never registered here.
			if (rsc.getXAResource() == xaRsc) {
				return rsc;
			}
		}
		return null;
	}

	final PropagationContext getPropagationContext() {
		// Built on the first call and reused afterwards.
		if (ctx == null) {
			ctx = new PropagationContext(gtid, timeout);
		}

		if (logger.isLoggable(JeusMessage_TM1._3766_LEVEL)) {
			logger.logp(JeusMessage_TM1._3766_LEVEL, "Coordinator", "getPropagationContext", JeusMessage_TM1._3766,
					new Object[] { ctx, gtid });
		}

		return ctx;
	}

	public final void destroy() {
		if (logger.isLoggable(JeusMessage_TM1._3767_LEVEL)) {
			logger.logp(JeusMessage_TM1._3767_LEVEL, "Coordinator", "destroy", JeusMessage_TM1._3767, gtid);
		}

		if (logger.isLoggable(JeusMessage_TM1._3768_LEVEL)) {
			logger.logp(JeusMessage_TM1._3768_LEVEL, "Coordinator", "destroy", JeusMessage_TM1._3768);
		}

		// The order is: invalidate the GTID, run subclass cleanup, then drop references.
		// Afterwards the lists are null, so methods that iterate them must not run again;
		// getTransactionInfo copes with that.
		gtid.invalidate();
		innerDestroy();
		transaction = null;
		if (logger.isLoggable(JeusMessage_TM1._3770_LEVEL)) {
			logger.logp(JeusMessage_TM1._3770_LEVEL, "Coordinator", "destroy", JeusMessage_TM1._3770);
		}
		localResources = null;
		localSyncs = null;
		if (logger.isLoggable(JeusMessage_TM1._3771_LEVEL)) {
			logger.logp(JeusMessage_TM1._3771_LEVEL, "Coordinator", "destroy", JeusMessage_TM1._3771);
		}

		localPrepared = null;

		JTAStatisticsProvider.decrementActiveCount();
		// Time is measured from construction; for example, started at 1000 and destroyed at 4500
		// gives 3500.
		JTAStatisticsProvider.addExecutionTime(System.currentTimeMillis() - startTime);

		if (logger.isLoggable(JeusMessage_TM1._3772_LEVEL)) {
			logger.logp(JeusMessage_TM1._3772_LEVEL, "Coordinator", "destroy", JeusMessage_TM1._3772, gtid);
		}

	}

	protected abstract void innerDestroy();

	public final void flush() throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3773_LEVEL)) {
			logger.logp(JeusMessage_TM1._3773_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3773, gtid);
		}

		// The GTID is bound to the calling thread before the subclass flush runs.
		ThreadContexts.associateTransactionID(gtid);
		innerFlush();
	}

	protected abstract void innerFlush() throws TMException;

	public final void flush_subcoordinator() throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3784_LEVEL)) {
			logger.logp(JeusMessage_TM1._3784_LEVEL, "Coordinator", "flush_subcoordinator", JeusMessage_TM1._3784, gtid);
		}

		Object sync = null;
		// flush the EJB synchronizations
		int len_localSyncs = localSyncs.size();
		// Only EJBSynchronization entries are flushed. The first failure stops the loop and is
		// rethrown as TMException naming the synchronization.
		for (int i = 0; i < len_localSyncs; i++) {
			sync = null;
			try {
				sync = localSyncs.elementAt(i);

				if (logger.isLoggable(JeusMessage_TM1._3785_LEVEL)) {
					logger.logp(JeusMessage_TM1._3785_LEVEL, "Coordinator", "flush_subcoordinator",
							JeusMessage_TM1._3785, new Object[] { sync, gtid });
				}

				if (sync instanceof EJBSynchronization) {
					((EJBSynchronization) sync).flush();
				}
			} catch (Throwable ex) {
				throw new TMException(JeusMessage_TM1._3786, new String[] { sync.toString(), gtid.toString() }, ex);
			}
		}

		if (logger.isLoggable(JeusMessage_TM1._3787_LEVEL)) {
			logger.logp(JeusMessage_TM1._3787_LEVEL, "Coordinator", "flush_subcoordinator", JeusMessage_TM1._3787, gtid);
		}
	}

	private void ejbSynchronizationTimeOut() {
		Object synchronization = null;
		// notify the EJB synchronizations of the timeout
		int len_localSyncs = localSyncs.size();
		for (int i = 0; i < len_localSyncs; i++) {
			try {
				synchronization = localSyncs.elementAt(i);
				// Each EJB synchronization gets timeOut(8). Failures are ignored, so one bad entry
				// does not stop the others.
				if (synchronization instanceof EJBSynchronization)
					((EJBSynchronization) synchronization).timeOut(8);
			} catch (Throwable ex) {
			}
		}
	}

	public final String toString() {
		return gtid.toString();
	}

	public final long getTimeout() {
		return timeout;
	}

	public final long getElapseSinceBegin() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * This transaction as the console lists it, with the resources enlisted so far.
	 */
	public final TransactionInfo getTransactionInfo() {
		// Read into a local once because destroy sets the field to null; an empty name list is
		// used in that case.
		Vector resources = localResources;
		Object[] rscs = resources == null ? new Object[0] : resources.toArray();
		String[] names = new String[rscs.length];
		for (int i = 0; i < rscs.length; i++)
			names[i] = String.valueOf(rscs[i]);
		return new TransactionInfo(gtid.getXidFormat(), gtid.getExternalXid(), String.valueOf(gtid.getTMInfo()),
				TxStatus.getState(status), timeout, getElapseSinceBegin(), names);
	}

	/**
	 * ask for tm states to know about whether it's need to be rollbacked after
	 * prepare.
	 */
	public final boolean isPreparedCalled() {
		return isPrepareCalled;
	}

	/**
	 * Hook for subclasses that keep an external Xid; does nothing here.
	 */
	public void setExternalXid(Xid xid) {

	}

	/**
	 * Guarded by this object's monitor, not statusSync. A second association without
	 * coordinatorDisassociated in between throws, naming the thread that holds it.
	 */
	public synchronized void coordinatorAssociated() {
		if (isAlreadyAssociated) {
			if (logger.isLoggable(JeusMessage_TM3._5563_LEVEL)) {
				logger.logp(JeusMessage_TM3._5563_LEVEL, "TMServer", "associateThread", JeusMessage_TM3._5563,
						new Object[] { Thread.currentThread(), associatedThread });
			}

			throw new RuntimeException(
					"Two or more threads cannot be associated with one coordinator, associated thread : "
							+ associatedThread);
		}

		isAlreadyAssociated = true;
		associatedThread = Thread.currentThread().getName();
	}

	public synchronized void coordinatorDisassociated() {
		// Clears the association whichever thread calls it.
		isAlreadyAssociated = false;
		associatedThread = null;
	}

	public synchronized boolean isAlreadyAssociated() {
		return isAlreadyAssociated;
	}

	/**
	 * Read without the monitor the other association methods use.
	 */
	public String getAssociatedThread() {
		return associatedThread;
	}

	/**
	 * True only after prepare took the no-resource path.
	 */
	public boolean isPreparedReadOnly() {
		return isPreparedReadOnly;
	}
}
