/*
 * Runs the subordinate side of a distributed transaction branch, talking to the root coordinator
 * through a RootCoordinatorDelegate. Before the first resource joins, it registers itself with the
 * root. checkRegistration then waits on regCollector, which registered() feeds, and rolls back if
 * no successful reply comes. After prepare it lists itself as an incomplete sub transaction and
 * schedules a prepared timer; preparedTimeout, disablePreparedTO and commitLocalXAResource all
 * read or change status and preparedTimer under statusSync. Flushing sends a request to the root
 * and waits on frCollector, which requestFlushResponse feeds.
 */
package jeus.transaction.sub;

import jeus.transaction.Coordinator;
import jeus.transaction.GTID;
import jeus.transaction.JTAStatisticsProvider;
import jeus.transaction.PreparedTimerEntry;
import jeus.transaction.TMConfig;
import jeus.transaction.TMException;
import jeus.transaction.TMNotAvailableException;
import jeus.transaction.TMServer;
import jeus.transaction.TxStatus;
import jeus.transaction.collector.FlushRequestResponseCollector;
import jeus.transaction.collector.RegResponseCollector;
import jeus.util.TimerService;
import jeus.util.message.JeusMessage_TM0;
import jeus.util.message.JeusMessage_TM1;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.message.JeusMessage_TM4;

public final class SubCoordinator extends Coordinator {
	/**
	 * Cleared by innerDestroy, so every method that calls root must run before the coordinator is
	 * destroyed.
	 */
	private RootCoordinatorDelegate root;

	private final RegResponseCollector regCollector = new RegResponseCollector();
	private final FlushRequestResponseCollector frCollector = new FlushRequestResponseCollector();
	/**
	 * resourceRegistered becomes true only when root.registerResource returns normally.
	 * isRegistered is written only by checkRegistration.
	 */
	private boolean resourceRegistered, isRegistered;
	/**
	 * Wait bound passed to regCollector.check while waiting for the root's registration reply.
	 */
	private final long regTO = 120000;

	public SubCoordinator(
		RootCoordinatorDelegate root,
		GTID id, long lifetime) throws TMNotAvailableException {
		super(id, lifetime);
		if (logger.isLoggable(JeusMessage_TM1._3601_LEVEL)) {
			logger.logp(JeusMessage_TM1._3601_LEVEL, "Coordinator", "<init>", JeusMessage_TM1._3601, new Object[] {"sub", id, String.valueOf(lifetime)});
		}
		this.root = root;
	}
	/**
	 * Registers with the root only while no registration has succeeded. A failed attempt leaves
	 * the flag false, so the next resource registration tries again.
	 */
	protected void beforeRegisterResource() {
		if (!resourceRegistered) {
			if (logger.isLoggable(JeusMessage_TM1._3606_LEVEL)) {
				logger.logp(JeusMessage_TM1._3606_LEVEL, "Coordinator", "registerResource", JeusMessage_TM1._3606, new Object[] {root, gtid});
			}
			registerToRootCoordinator();
		}
	}
	/**
	 * Read from TMConfig when the object is built; each prepared timer scheduled by
	 * setPreparedTimer uses this delay.
	 */
	private final long preparedTO = TMConfig.preparedTO;
	private PreparedTimerEntry preparedTimer;
	public void registerToRootCoordinator() {
		if (logger.isLoggable(JeusMessage_TM1._3602_LEVEL)) {
			logger.logp(JeusMessage_TM1._3602_LEVEL, "Coordinator", "registerToRootCoordinator", JeusMessage_TM1._3602, new Object[] {root, gtid});
		}
		try {
			// A TMException here is only logged and is not rethrown, so the caller carries on with
			// resourceRegistered still false.
			root.registerResource();
			resourceRegistered = true;
		} catch (TMException ex) {
			if (logger.isLoggable(JeusMessage_TM1._3604_LEVEL)) {
				logger.logp(JeusMessage_TM1._3604_LEVEL, "Coordinator", "registerToRootCoordinator", JeusMessage_TM1._3604, root, ex);
			}
		}
	}
	/**
	 * root로부터의 등록 응답을 regTO 동안 기다리고,
	 * 등록되지 않았다면 해당 브랜치를 롤백한다.
	 */
	public void checkRegistration() {
		if (logger.isLoggable(JeusMessage_TM1._3620_LEVEL)) {
			logger.logp(JeusMessage_TM1._3620_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3620, root);
		}
		if (regCollector != null) {
			if (logger.isLoggable(JeusMessage_TM1._3621_LEVEL)) {
				logger.logp(JeusMessage_TM1._3621_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3621, new Object[] {String.valueOf(regTO), root});
			}
			// Blocks until the collector has an answer or regTO runs out; an unsuccessful or
			// missing reply leaves isRegistered false and triggers the rollback below.
			isRegistered = regCollector.check(regTO);
			if (logger.isLoggable(JeusMessage_TM1._3622_LEVEL)) {
				logger.logp(JeusMessage_TM1._3622_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3622, new Object[] {root, String.valueOf(isRegistered)});
			}
			if (!isRegistered) {
				rollback();
			}
		} else {
			if (logger.isLoggable(JeusMessage_TM1._3623_LEVEL)) {
				logger.logp(JeusMessage_TM1._3623_LEVEL, "Coordinator", "checkRegistration", JeusMessage_TM1._3623);
			}
		}
	}
	/**
	 * Hands the root's answer to regCollector, which is what a waiting checkRegistration call
	 * reads.
	 */
	public void registered(boolean isSuccessful) {
		if (logger.isLoggable(JeusMessage_TM1._3624_LEVEL)) {
			logger.logp(JeusMessage_TM1._3624_LEVEL, "Coordinator", "registered", JeusMessage_TM1._3624, root);
		}
		if (regCollector != null) {
			regCollector.received(isSuccessful);
		}
	}
	/**
	 * Stays true until a checkRegistration call receives a successful reply.
	 */
	public boolean isRegCheckRequired() {
		if (logger.isLoggable(JeusMessage_TM1._3625_LEVEL)) {
			logger.logp(JeusMessage_TM1._3625_LEVEL, "Coordinator", "isRegCheckRequired", JeusMessage_TM1._3625, new Object[] {root, Boolean.valueOf(!isRegistered)});
		}
		return !isRegistered;
	}
	/**
	 * The returned code depends only on whether a local XA resource is attached.
	 */
	protected byte setReadOnlyStatus() {
		if (localXAResource != null) {
			return 7;
		} else {
			return 2;
		}
	}
	protected boolean postPrepare(boolean prepared) {
		if (logger.isLoggable(JeusMessage_TM0._2812_LEVEL)) {
			logger.logp(JeusMessage_TM0._2812_LEVEL, "RootCoordinatorProxy", "prepare", JeusMessage_TM0._2812);
		}
		// Steps run in this order: list the branch as incomplete, arm the prepared timer, then
		// mark prepare as called. The prepared flag is returned unchanged.
		TMServer.addIncompleteSubTx(this);
		
		setPreparedTimer();
		isPrepareCalled = true;
		return prepared;
	}
	protected byte postCommit(byte status) {
		// Only status 3 takes the branch off the incomplete list; any other status leaves it
		// listed.
		if (status == 3) {
			removeIncompletedSubTx();
		}
		return status;
	}
	protected byte preRollback() {
		// Unlists the branch whatever its state and always reports 1.
		TMServer.removeIncompleteSubTx(this);
		return 1;
	}
	protected void innerDestroy() {
		TMServer.removeCoordinator(gtid);
		TMServer.disconnectContext();
		root = null;
	}
	protected void innerFlush() throws TMException {
		if (logger.isLoggable(JeusMessage_TM1._3780_LEVEL)) {
			logger.logp(JeusMessage_TM1._3780_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3780, new Object[] {root, gtid});
		}
		// The request goes out before the wait so that replies, which arrive through
		// requestFlushResponse, land in frCollector while this thread waits up to prepareTO.
		root.requestFlush();
		boolean receivedAll;
		try {
			if (logger.isLoggable(JeusMessage_TM1._3781_LEVEL)) {
				logger.logp(JeusMessage_TM1._3781_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3781, new Object[] {String.valueOf(prepareTO), root, gtid});
			}
			receivedAll = frCollector.waiting(prepareTO);
		} catch (TMException ex) {
			if (logger.isLoggable(JeusMessage_TM1._3782_LEVEL)) {
				logger.logp(JeusMessage_TM1._3782_LEVEL, "Coordinator", "flush", JeusMessage_TM1._3782, new Object[] {root, gtid}, ex);
			} 
			throw ex;
		}
		// A true result from the collector is turned into a TMException that carries the root and
		// the gtid.
		if (receivedAll) {
			throw new TMException(JeusMessage_TM1._3783, new String[]{root.toString(), gtid.toString()});
		}
	}
	/**
	 * As in setReadOnlyStatus, the code is chosen by whether a local XA resource is present.
	 */
	protected byte setCommitStatus() {
		if (localXAResource != null) {
			if (logger.isLoggable(JeusMessage_TM1._3673_LEVEL)) {
				logger.logp(JeusMessage_TM1._3673_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3673, gtid);
			}
			return 6;
		} else {
			if (logger.isLoggable(JeusMessage_TM1._3674_LEVEL)) {
				logger.logp(JeusMessage_TM1._3674_LEVEL, "Coordinator", "prepare", JeusMessage_TM1._3674, new Object[] {"sub", gtid});
			}
			return 0;
		}
	}
	public void preparedTimeout(PreparedTimerEntry timer) {
		if (logger.isLoggable(JeusMessage_TM1._3688_LEVEL)) {
			logger.logp(JeusMessage_TM1._3688_LEVEL, "Coordinator", "preparedTimeout", JeusMessage_TM1._3688, gtid);
		}
		synchronized (statusSync) {
			// Ignores a timer entry that has since been replaced. commitLocalXAResource schedules
			// a new entry, and a late firing of the old one must not roll back the branch.
			if (preparedTimer != timer) {
				return;
			}
			// A timeout counts only while status is still 2. Both counters go up, but rollback and
			// destroy happen only if a local XA resource is still attached.
			if (status == 2) {
				if (logger.isLoggable(JeusMessage_TM1._3690_LEVEL)) {
					logger.logp(JeusMessage_TM1._3690_LEVEL, "Coordinator", "preparedTimeout", JeusMessage_TM1._3690, gtid);
				}
				JTAStatisticsProvider.incrementPreparedTimeOutCount();
				JTAStatisticsProvider.incrementTimeOutCount();
				
				if (localXAResource != null) {
					TMServer.removeIncompleteSubTx(this);
					rollback();
					destroy();
				}
			} else {
				if (logger.isLoggable(JeusMessage_TM1._3689_LEVEL)) {
					logger.logp(JeusMessage_TM1._3689_LEVEL, "Coordinator", "preparedTimeout", JeusMessage_TM1._3689, gtid);
				}
			}
		}
	}
	private void setPreparedTimer() {
		if (logger.isLoggable(JeusMessage_TM1._3680_LEVEL)) {
			logger.logp(JeusMessage_TM1._3680_LEVEL, "Coordinator", "setPreparedTimer", JeusMessage_TM1._3680, gtid);
		}
		synchronized (statusSync) {
			if (logger.isLoggable(JeusMessage_TM1._3681_LEVEL)) {
				logger.logp(JeusMessage_TM1._3681_LEVEL, "Coordinator", "setPreparedTimer", JeusMessage_TM1._3681, new Object[] {String.valueOf(preparedTO), gtid});
			}
			if (logger.isLoggable(JeusMessage_TM3._5201_LEVEL)) {
				long time = System.currentTimeMillis() + preparedTO;
				logger.logp(JeusMessage_TM3._5201_LEVEL, "TimerEntry", "<init>", JeusMessage_TM3._5201, new Object[] {this, String.valueOf(time)});
			}
			
			// Replaces preparedTimer without cancelling the previous entry; commitLocalXAResource
			// cancels it first, and preparedTimeout's identity check ignores any stale entry.
			preparedTimer = new PreparedTimerEntry(this);
			TimerService.getTimer().schedule(preparedTimer, preparedTO);
		}
	}
	public void requestFlushResponse(byte info) {
		if (logger.isLoggable(JeusMessage_TM1._3789_LEVEL)) {
			logger.logp(JeusMessage_TM1._3789_LEVEL, "Coordinator", "requestFlushResponse", JeusMessage_TM1._3789, TxStatus.getState(info));
		}
		
		frCollector.received(info);
	}
	/**
	 * Changes status only from 2, then cancels any prepared timer. False tells the caller another
	 * path has already moved the branch out of that state.
	 */
	public boolean disablePreparedTO(int status) {
		if (logger.isLoggable(JeusMessage_TM1._3683_LEVEL)) {
			logger.logp(JeusMessage_TM1._3683_LEVEL, "Coordinator", "disablePreparedTO", JeusMessage_TM1._3683, gtid);
		}
		synchronized (statusSync) {
			if (this.status != 2) {
				return false;
			}
			if (logger.isLoggable(JeusMessage_TM1._3685_LEVEL)) {
				logger.logp(JeusMessage_TM1._3685_LEVEL, "Coordinator", "disablePreparedTO", JeusMessage_TM1._3685, gtid);
			}
			this.status = status;
			if (preparedTimer != null) {
				preparedTimer.cancel();
				if (logger.isLoggable(JeusMessage_TM1._3687_LEVEL)) {
					logger.logp(JeusMessage_TM1._3687_LEVEL, "Coordinator", "disablePreparedTO", JeusMessage_TM1._3687, gtid);
				}
			}
			return true;
		}
	}
	public byte commitLocalXAResource() {
		if (logger.isLoggable(JeusMessage_TM1._3741_LEVEL)) {
			logger.logp(JeusMessage_TM1._3741_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3741, new Object[] {localXAResource, gtid});
		}
		// The caller gets 1 when status is not 2 or when onePhaseCommit throws.
		synchronized (statusSync) {
			if (status != 2) {
				if (logger.isLoggable(JeusMessage_TM1._3742_LEVEL)) {
					logger.logp(JeusMessage_TM1._3742_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3742, gtid);
				}
				return 1;
			}
			try {
				byte statusOnPrepare = localXAResource.onePhaseCommit();
				if (statusOnPrepare == 0) {
					if (logger.isLoggable(JeusMessage_TM1._3743_LEVEL)) {
						logger.logp(JeusMessage_TM1._3743_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3743, new Object[] {localXAResource, gtid});
					}
					// If this was the only local resource, the branch is complete.
					// disablePreparedTO (statusSync is re-entrant) cancels the timer and sets 8,
					// which is then overwritten with 3 after afterCompletion, and 9 is returned.
					if (localResources.size() == 1) {
						if (logger.isLoggable(JeusMessage_TM4._6307_LEVEL)) {
							logger.logp(JeusMessage_TM4._6307_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM4._6307, new Object[] {gtid});
						}
						disablePreparedTO(8);
						TMServer.removeIncompleteSubTx(this);
						afterCompletion(3);
						this.status = 3;
						
						return 9;
					} else {
						if (preparedTimer != null) {
							preparedTimer.cancel();
						}    
						// Other resources remain, so the timer is restarted with the full
						// preparedTO delay from now.
						setPreparedTimer();
					}
				} else {
					if (logger.isLoggable(JeusMessage_TM1._3744_LEVEL)) {
						logger.logp(JeusMessage_TM1._3744_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3744, new Object[] {localXAResource, gtid});
					}
				}
				return statusOnPrepare;
			} catch (Throwable ex) {
				if (logger.isLoggable(JeusMessage_TM1._3745_LEVEL)) {
					logger.logp(JeusMessage_TM1._3745_LEVEL, "Coordinator", "commitLocalXAResource", JeusMessage_TM1._3745, new Object[] {localXAResource, gtid}, ex);
				}
			} finally {
				// Runs on every path, including the early 9 return and a thrown error. From then
				// on preparedTimeout no longer rolls back or destroys this branch.
				localXAResource = null;
			}
			return 1;
		}
	}
	/**
	 * Public entry that unlists this branch from TMServer's incomplete sub transactions, the same
	 * step postCommit takes on status 3.
	 */
	public void removeIncompletedSubTx() {
		TMServer.removeIncompleteSubTx(this);
	}
}
