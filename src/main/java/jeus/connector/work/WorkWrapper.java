/*
 * Runs a resource adapter's Work through a state machine, optionally inside an imported
 * transaction, and lets a submitting thread block until a chosen state is reached. run() moves the
 * work to started, begins the Xid branch from the execution context, runs the wrapped Work, ends
 * the branch and moves to completed; a failure moves it to -1 with a WorkCompletedException
 * instead. setState and waitState both synchronize on this wrapper. Each accepted transition
 * records a time, tells the listener, feeds the manager's statistics and wakes a waiter. waitState
 * loops on checkState until the target state, a failure or its deadline.
 */
package jeus.connector.work;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkCompletedException;
import javax.resource.spi.work.WorkEvent;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkRejectedException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.ConnectorXATerminator;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

public class WorkWrapper extends WorkState implements Work {
	private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

	public WorkWrapper(WorkManager workManager, ConnectorXATerminator xaTerminator, Work work, long timeout, long release, ExecutionContext ctx, WorkListener lsnr) {
		super(workManager, xaTerminator, work, timeout, release, ctx, lsnr);

		if (logger.isLoggable(JeusMessage_JCA1._1951_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1951_LEVEL, "WorkWrapper", "<init>", JeusMessage_JCA1._1951);
		}
	}

	public void run() {
		// A false return means the wrapper has already failed or been invalidated, for example by
		// waitState timing out before start, so the work is skipped and no listener hears of it.
		boolean isExecutionSetState = setState(WorkEvent.WORK_STARTED, null);
		if (isExecutionSetState == false) {
			if (logger.isLoggable(JeusMessage_JCA1._1952_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1952_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1952);
			}
			return;
		}
		Xid xid = null;
		try {
			// The branch is begun only when the context carries an Xid; otherwise xid stays null,
			// and that is what the finally block tests before ending a branch.
			if (ctx != null && (xid = ctx.getXid()) != null) { // initiate XAResource
				if (logger.isLoggable(JeusMessage_JCA1._1953_LEVEL)) {
					logger.logp(JeusMessage_JCA1._1953_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1953);
				}
				long transactionTimeout = ctx.getTransactionTimeout();
				xaResource.begin(xid, transactionTimeout);
			}
			if (logger.isLoggable(JeusMessage_JCA1._1954_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1954_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1954);
			}
			work.run();
			if (logger.isLoggable(JeusMessage_JCA1._1955_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1955_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1955);
			}
		} catch (XAException ex) {
			// XAER_DUPID from begin means the Xid is already in use, so it is reported as
			// concurrent work in one transaction being disallowed; any other XA code counts as an
			// internal error.
			if (ex.errorCode == XAException.XAER_DUPID) {
				if (logger.isLoggable(JeusMessage_JCA1._1956_LEVEL)) {
					logger.logp(JeusMessage_JCA1._1956_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1956, ex);
				}
				// -1: work ended abnormally
				setState(-1, new WorkCompletedException(ex.getMessage(), WorkException.TX_CONCURRENT_WORK_DISALLOWED));
				return;
			} else {
				if (logger.isLoggable(JeusMessage_JCA1._1957_LEVEL)) {
					logger.logp(JeusMessage_JCA1._1957_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1957, ex);
				}
				setState(-1, new WorkCompletedException(ex.getMessage(), WorkException.INTERNAL));
				return;
			}
		} catch (Throwable ex) {
			// Any other throwable from the wrapped work lands here; its message becomes a
			// WorkCompletedException with the INTERNAL code, which checkState later rethrows to a
			// waiter.
			if (logger.isLoggable(JeusMessage_JCA1._1958_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1958_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1958, this, ex);
			}
			setState(-1, new WorkCompletedException(ex.getMessage(), WorkException.INTERNAL));
			return;
		} finally {
			// Runs on every path, including after the returns above. xid is assigned before begin,
			// so end is called even when begin threw. After a failure the state is already -1, so
			// the WORK_COMPLETED call below is refused and the failure stays recorded.
			if (xid != null) { // terminate XAResource
				if (logger.isLoggable(JeusMessage_JCA1._1959_LEVEL)) {
					logger.logp(JeusMessage_JCA1._1959_LEVEL, "WorkWrapper", "run", JeusMessage_JCA1._1959, xid);
				}
				xaResource.end(xid);
			}
			setState(WorkEvent.WORK_COMPLETED, null);
		}
	}

	/**
	 * Blocks until the work reaches targetstate or a later state, and rethrows a recorded failure.
	 * The deadline field due drives the wait: 0 means wait for a notify with no limit. Once the
	 * deadline has passed, a started work is asked to release and the loop then waits with no
	 * limit, while a work not yet started is invalidated and rejected.
	 */
	public synchronized void waitState(int targetstate) throws WorkException {
		if (logger.isLoggable(JeusMessage_JCA1._1960_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1960_LEVEL, "WorkWrapper", "waitState", JeusMessage_JCA1._1960);
		}
		while (!checkState(targetstate)) {
			int currentstate = state;
			long remain;
			// Object.wait(0) waits with no limit, so remain 0 stands for no deadline. An exact hit
			// is turned into -1 so it counts as expired: due 1000 at now 1000 gives -1, while at
			// now 400 it waits 600 ms and checks again.
			if (due == 0) {
				remain = 0;
			} else {
				remain = due - System.currentTimeMillis();
				if (remain == 0) {
					remain = -1;
				}
			}
			if (remain >= 0) {
				try {
					if (logger.isLoggable(JeusMessage_JCA1._1961_LEVEL)) {
						logger.logp(JeusMessage_JCA1._1961_LEVEL, "WorkWrapper", "waitState", JeusMessage_JCA1._1961, String.valueOf(remain));
					}
					// Returns on setState's notify, on the timeout or spuriously; every case loops
					// back to checkState and recomputes remain.
					this.wait(remain);
				} catch (InterruptedException e) {
				}
			} else if (currentstate >= WorkEvent.WORK_STARTED) {
				if (logger.isLoggable(JeusMessage_JCA1._1962_LEVEL)) {
					logger.logp(JeusMessage_JCA1._1962_LEVEL, "WorkWrapper", "waitState", JeusMessage_JCA1._1962);
				}
				this.release();
				due = 0;
			} else {
				if (logger.isLoggable(JeusMessage_JCA1._1963_LEVEL)) {
					logger.logp(JeusMessage_JCA1._1963_LEVEL, "WorkWrapper", "waitState", JeusMessage_JCA1._1963);
				}
				// Invalidating first makes run() refuse WORK_STARTED if a thread picks the work up
				// later.
				this.valid = false;
				throw new WorkRejectedException("work timeout : " + timeout + " msec");
			}
		}
	}

	/**
	 * Answers whether the current state has reached the given one, but turns the failed and
	 * rejected states into exceptions so waitState stops looping.
	 */
	private boolean checkState(int state) throws WorkException {
		if (logger.isLoggable(JeusMessage_JCA1._1964_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1964_LEVEL, "WorkWrapper", "checkState", JeusMessage_JCA1._1964, String.valueOf(state));
		}
		if (this.state == -1) {
			if (logger.isLoggable(JeusMessage_JCA1._1965_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1965_LEVEL, "WorkWrapper", "checkState", JeusMessage_JCA1._1965, exception);
			}
			throw exception;
		}
		if (this.state == WorkEvent.WORK_REJECTED) {
			if (logger.isLoggable(JeusMessage_JCA1._1966_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1966_LEVEL, "WorkWrapper", "checkState", JeusMessage_JCA1._1966);
			}
			this.valid = false;
			throw new WorkRejectedException("submited work is rejected for internal reasons.");
		}
		// Relies on the WorkEvent constants rising in lifecycle order: accepted, rejected,
		// started, completed.
		boolean result = this.state >= state;
		if (logger.isLoggable(JeusMessage_JCA1._1967_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1967_LEVEL, "WorkWrapper", "checkState", JeusMessage_JCA1._1967, ((result) ? "" : "not "));
		}
		return result;
	}

	/**
	 * Applies a transition unless the wrapper has already failed (-1) or been invalidated,
	 * returning false in both cases so callers can tell a refused change. The exception is stored
	 * with the state, so a later accepted transition replaces it with its own argument.
	 */
	public synchronized boolean setState(int state, WorkException ex) {
		if (logger.isLoggable(JeusMessage_JCA1._1968_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1968_LEVEL, "WorkWrapper", "setState", JeusMessage_JCA1._1968, String.valueOf(state));
		}
		if (this.state == -1) {
			if (logger.isLoggable(JeusMessage_JCA1._1969_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1969_LEVEL, "WorkWrapper", "setState", JeusMessage_JCA1._1969);
			}
			return false;
		}
		if (this.valid == false) {
			if (logger.isLoggable(JeusMessage_JCA1._1970_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1970_LEVEL, "WorkWrapper", "setState", JeusMessage_JCA1._1970);
			}
			return false;
		}
		int oldstate = this.state;
		this.state = state;
		this.exception = ex;
		// dealState reads the new state and exception fields, so both must be set before it runs.
		dealState();

		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev("[NAVIS/WorkState] state change from " + oldstate + " to " + this + " : " + ex);
		}
		if (logger.isLoggable(JeusMessage_JCA1._1971_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1971_LEVEL, "WorkWrapper", "setState", JeusMessage_JCA1._1971, new Object[] { String.valueOf(oldstate), this });
		}
		// Wakes one thread waiting on this monitor; the waiter in waitState then checks the new
		// state itself.
		this.notify();
		return true;
	}

	/**
	 * Stamps the time of the new state, reports it to the listener if there is one, and adds the
	 * matching elapsed time to the work manager's statistic; any state outside these five cases
	 * changes nothing here.
	 */
	private void dealState() {
		if (logger.isLoggable(JeusMessage_JCA1._1972_LEVEL)) {
			logger.logp(JeusMessage_JCA1._1972_LEVEL, "WorkWrapper", "dealState", JeusMessage_JCA1._1972);
		}
		long curtime = System.currentTimeMillis();
		switch (state) {
		case WorkEvent.WORK_STARTED:
			startTime = curtime;
			// The release deadline counts from the start: with release 5000 and a start at 10000
			// ms, due becomes 15000; a release of 0 or less leaves no deadline.
			due = (release > 0) ? (startTime + release) : 0;
			long elapsedtime = getStartElapsed();
			if (lsnr != null) {
				// Only the started event carries an elapsed time, taken from getStartElapsed.
				WorkEvent we = new WorkEvent(this, state, work, exception, elapsedtime);
				lsnr.workStarted(we);
			}
			if (logger.isLoggable(JeusMessage_JCA1._1974_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1974_LEVEL, "WorkWrapper", "dealState", JeusMessage_JCA1._1974, String.valueOf(curtime));
			}
			workManager.startTime.addData(elapsedtime);
			break;
		case WorkEvent.WORK_ACCEPTED:
			acceptTime = curtime;
			if (lsnr != null) {
				WorkEvent we = new WorkEvent(this, state, work, exception);
				lsnr.workAccepted(we);
			}
			if (logger.isLoggable(JeusMessage_JCA1._1973_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1973_LEVEL, "WorkWrapper", "dealState", JeusMessage_JCA1._1973, String.valueOf(curtime));
			}
			workManager.acceptTime.addData(getAcceptElapsed());
			break;
		case WorkEvent.WORK_REJECTED:
			rejectTime = curtime;
			if (lsnr != null) {
				WorkEvent we = new WorkEvent(this, state, work, exception);
				lsnr.workRejected(we);
			}
			if (logger.isLoggable(JeusMessage_JCA1._1976_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1976_LEVEL, "WorkWrapper", "dealState", JeusMessage_JCA1._1976, String.valueOf(curtime));
			}
			workManager.rejectTime.addData(getRejectElapsed());
			break;
		case WorkEvent.WORK_COMPLETED:
			completeTime = curtime;
			if (lsnr != null) {
				WorkEvent we = new WorkEvent(this, state, work, exception);
				lsnr.workCompleted(we);
			}
			if (logger.isLoggable(JeusMessage_JCA1._1975_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1975_LEVEL, "WorkWrapper", "dealState", JeusMessage_JCA1._1975, String.valueOf(curtime));
			}
			workManager.completeTime.addData(getCompleteElapsed());
			break;
		// A failed work gets a completion time and counts in the completion statistic, but no
		// listener callback is made for it.
		case -1:
			completeTime = curtime;
			if (logger.isLoggable(JeusMessage_JCA1._1977_LEVEL)) {
				logger.logp(JeusMessage_JCA1._1977_LEVEL, "WorkWrapper", "dealState", JeusMessage_JCA1._1977, String.valueOf(curtime));
			}
			workManager.completeTime.addData(getCompleteElapsed());
			break;
		}
	}

	/**
	 * release resource
	 */
	public void release() {
		// Called from waitState when the deadline passes after the work has started.
		work.release();
	}
}
