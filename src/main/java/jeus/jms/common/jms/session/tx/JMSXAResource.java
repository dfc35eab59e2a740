/*
 * Implements XAResource over a SessionImpl, turning XA calls into session commit, prepare,
 * rollback, end and recovery calls, and JMSExceptions into XAExceptions. One XidStatus tracks the
 * branch this resource started. start marks it active and stores the xid, end records how it
 * ended, and later start calls with TMJOIN or TMRESUME are checked against that record. Commit,
 * prepare and rollback neither read nor change XidStatus; they convert the xid to an XidImpl and
 * call the session. Only one xid is tracked per instance.
 */
package jeus.jms.common.jms.session.tx;

import javax.jms.JMSException;
import javax.transaction.Status;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.jms.common.jms.session.SessionImpl;
import jeus.util.Logger;

public class JMSXAResource implements XAResource {

	protected SessionImpl session; 
	protected int timeout;

	/**
	 * The branch set by the last successful start. end and start compare incoming xids against it,
	 * and commit uses it to choose between committing by xid and the session's plain commit.
	 */
	protected XidImpl xid;

	/**
	 * Starts as no-transaction from its constructor; only start and end update it here.
	 */
	public XidStatus xidStatus;

	public JMSXAResource(SessionImpl _session) {
		session = _session;
		timeout = 5;

		xidStatus = new XidStatus();
	}

	//-------------------------------------- XAResource interface

	public void commit(Xid _xid, boolean onePhase) throws XAException {
		// Xids of other types are wrapped in an XidImpl so the session always receives one type
		// and equals compares by content.
		XidImpl tpxidImpl = (_xid instanceof XidImpl) ?
			(XidImpl)_xid :	new XidImpl(_xid);

		try {
			// One-phase: if the xid matches the one passed to start, the session commits that
			// branch by xid; otherwise it falls back to the session's plain commit. Two-phase
			// always commits by xid.
			if(onePhase) {
				if(xid != null && xid.equals(tpxidImpl)) {
					Logger.directLog("[JMS] JMSXAResource two phase commit " +
							"with the same Xid with which JMSXAResource started");
					session.commit(tpxidImpl);

				} else {
						Logger.directLog(new JMSException("[JMS] JMSXAResource " +
									"commit onePhase with different xid with which JMSXAResource started"));
					session.commit();
				}
			} else {
	
				Logger.directLog("[JMS] JMSXAResource commit not onePhase " +  tpxidImpl);

				session.commit(tpxidImpl);
			}
		} catch(JMSException ex) {
			Logger.directLog("[JMS] JMSXAResource got exception during 'commit'", ex);
			// The thrown XAException carries no error code; the JMSException cause is only logged.
			throw new XAException();
		}
	}

	public void end(Xid xid, int flags) throws XAException { 
		// At least one of TMFAIL, TMSUSPEND or TMSUCCESS must be set; for example TMNOFLAGS (0)
		// gives XAER_INVAL.
		if((flags & TMFAIL) == 0 && 
				(flags & TMSUSPEND ) == 0 &&
				(flags & TMSUCCESS) == 0) 
			throw new XAException(XAException.XAER_INVAL);

		switch(xidStatus.status) {
		case XidStatus.STATUS_ACTIVE:
			if(!this.xid.equals(xid)) 
				throw new XAException(XAException.XAER_RMERR);

			// Flags are tested in the order suspend, success, fail, so if several are set only the
			// first match applies. Only success reaches the session.
			if((flags & TMSUSPEND ) != 0) {
				xidStatus.setStatus_END(XidStatus.END_STATUS_SUSPEND);

			} else if ((flags & TMSUCCESS) != 0) {
				// Status stays ACTIVE after a success or suspend end, which is what start later
				// requires for TMJOIN or TMRESUME. status_end is recorded before session.end, so
				// it stays SUCCESS even if session.end fails.
				xidStatus.setStatus_END(XidStatus.END_STATUS_SUCCESS);

				try {
					session.end(this.xid, flags);
				} catch(JMSException e) {
					Logger.directLog(new StringBuffer()
					.append("[JMS] JMSXAResource fail in end flags :").append(flags)
					.toString(), e);

					XAException ex = new XAException(XAException.XAER_RMFAIL);
					throw ex;
				}

			} else if((flags & TMFAIL) != 0) {
				// A failed branch is marked rollback-only, so later end or start calls on this
				// resource get XAER_NOTA.
				xidStatus.setStatus_END(XidStatus.END_STATUS_FAIL);
				xidStatus.setStatus(XidStatus.STATUS_MARKED_ROLLBACK);
			}

			break;

		case XidStatus.STATUS_MARKED_ROLLBACK:
		case XidStatus.STATUS_ROLLEDBACK:
		case XidStatus.STATUS_UNKNOWN:
		case XidStatus.STATUS_NO_TRANSACTION:
		case XidStatus.STATUS_ROLLING_BACK:
			throw new XAException(XAException.XAER_NOTA);

		// Remaining Status values such as STATUS_PREPARED or STATUS_COMMITTED end here as protocol
		// errors; nothing in this class sets them.
		default : 
			throw new XAException(XAException.XAER_PROTO);
		}
	}

	public void forget(Xid xid) throws XAException {
	}

	public int getTransactionTimeout() throws XAException {
		return timeout;
	}

	/**
	 * Two resources count as the same resource manager only when they wrap the same session
	 * object. A null argument or one of another type fails here and yields false.
	 */
	public boolean isSameRM(XAResource xares) throws XAException {
		try {
			SessionImpl _session = ((JMSXAResource)xares).session;
			return this.session == _session;
		} catch (Exception e) {
			return false;
		}
	}

	public int prepare(Xid xid) throws XAException {
		XidImpl tpxidImpl = (xid instanceof XidImpl) ?
			(XidImpl)xid :	new XidImpl(xid);

		try {
			return session.prepare(tpxidImpl);
		} catch(JMSException e) {
			Logger.directLog(new StringBuffer()
			.append("[JMS] JMSXAResource fail in preparing xid ").append(tpxidImpl)
			.toString(), e);

			throw new XAException(XAException.XAER_RMERR);
		}
	}

	public Xid[] recover(int flag) throws XAException {
		// TMNOFLAGS and TMENDRSCAN return an empty array; only a scan that includes TMSTARTRSCAN
		// asks the session for its recoverable xids.
		switch(flag) {
			case TMNOFLAGS: 
				case TMENDRSCAN:
					Xid[] txid = new Xid[0];
					return txid;

			case TMSTARTRSCAN:
				case (TMSTARTRSCAN | TMENDRSCAN):
			try {
				Xid[] txidList = session.getRecoverableXids();
				return txidList;
			} catch(JMSException e) {
				Logger.directLog(new StringBuffer()
				.append("[JMS] JMSXAResource fail in recovering xids from JMSServer")
				.toString());

				throw new XAException(XAException.XAER_RMERR);
			}

			default :
				throw new XAException(XAException.XAER_INVAL);
		}
	}

	public void rollback(Xid xid) throws XAException {
		XidImpl tpxidImpl = (xid instanceof XidImpl) ?
			(XidImpl)xid :	new XidImpl(xid);

		try {
			session.rollback(tpxidImpl);
		} catch(JMSException ex) {
			throw new XAException();
		}
	}

	public boolean setTransactionTimeout (int seconds) throws XAException {
		// Negative timeouts are rejected, while zero is stored as given. In this class the value
		// is only reported back by getTransactionTimeout, which starts at 5.
		if(seconds < 0)
			throw new XAException();

		this.timeout = seconds;
		return true;
	}

	public void start(Xid xid, int flags) throws XAException {
		Logger.directLog(new StringBuffer()
		.append("[JMS] JMSXAResource xid :").append(xid)
		.append(", flags:").append(flags).append(", ").append(flagsToString(flags)).toString());

		// Accepted flags are TMNOFLAGS or any value that includes TMRESUME or TMJOIN.
		if((flags != XAResource.TMNOFLAGS) &&
				((flags & XAResource.TMRESUME ) == 0) &&
				((flags & XAResource.TMJOIN) == 0))
			throw new XAException(XAException.XAER_INVAL);

		// TMJOIN requires the last end to have been TMSUCCESS, and TMRESUME requires TMSUSPEND.
		// With both flags set, only the join rule is checked.
		if((flags & XAResource.TMJOIN) != 0) {
			if(xidStatus.status_end != XidStatus.END_STATUS_SUCCESS) {
				throw new XAException(XAException.XAER_PROTO);
			}

		} else if((flags & XAResource.TMRESUME) != 0) {
			if(xidStatus.status_end != XidStatus.END_STATUS_SUSPEND) {
				throw new XAException(XAException.XAER_PROTO);
			}
		}

		// A fresh resource (no transaction) accepts any xid. An active one accepts only its own
		// xid, and only after a success or suspend end, so a second start right after the first
		// fails with XAER_PROTO because status_end is still -1.
		switch(xidStatus.status) {
		case XidStatus.STATUS_ACTIVE:
			if((xidStatus.status_end == XidStatus.END_STATUS_SUCCESS) ||
					(xidStatus.status_end == XidStatus.END_STATUS_SUSPEND)) {
				if(!this.xid.equals(xid)) {
					throw new XAException(XAException.XAER_RMERR);
				}
			} else {
				throw new XAException(XAException.XAER_PROTO);
			}
			break;

		case XidStatus.STATUS_MARKED_ROLLBACK:
		case XidStatus.STATUS_ROLLEDBACK:
		case XidStatus.STATUS_UNKNOWN:
		case XidStatus.STATUS_ROLLING_BACK:
			throw new XAException(XAException.XAER_NOTA);

		case XidStatus.STATUS_NO_TRANSACTION:
			break;

		default : 
			throw new XAException(XAException.XAER_PROTO);
		}; 

		// State and xid change only after every check passes, so a rejected start leaves the
		// previous branch in place.
		xidStatus.setStatus(XidStatus.STATUS_ACTIVE);
		XidImpl xidImpl = (xid instanceof XidImpl) ?
			(XidImpl)xid :	new XidImpl(xid);
		this.xid = xidImpl;
	}

	/**
	 * Builds a readable flag list for the log; for example TMJOIN plus TMSUCCESS gives "flags=(
	 * TMJOIN  TMSUCCESS )". Bits other than the eight tested are left out.
	 */
	private static final String flagsToString(int flags) {

		if ( flags == XAResource.TMNOFLAGS)
			return "flags=(TMNOFLAGS)";
		else {
			String s = "flags=(";
			if ((flags & XAResource.TMENDRSCAN) != 0)
				s += ( " TMENDRSCAN ") ;
			if ((flags & XAResource.TMFAIL) != 0)
				s += ( " TMFAIL ");
			if ((flags & XAResource.TMJOIN) != 0)
				s+= ( " TMJOIN ");
			if ((flags & XAResource.TMONEPHASE) != 0)
				s+= ( " TMONEPHASE ");
			if ((flags & XAResource.TMRESUME) != 0)
				s+= (" TMRESUME ");
			if ((flags & XAResource.TMSTARTRSCAN) != 0)
				s+= ( " TMSTARTRSCAN ");
			if ((flags & XAResource.TMSUCCESS) != 0)
				s+= ( " TMSUCCESS ");
			if ((flags & XAResource.TMSUSPEND) != 0)
				s+= ( " TMSUSPEND ");

			s += ")";
			return s;
		}
	}

	//-------------- XidStatus class

	public static class XidStatus implements Status {
		/**
		 * Holds a javax.transaction.Status value and starts as STATUS_NO_TRANSACTION.
		 */
		public int status;

		/**
		 * Values for status_end, recording how the last end call finished; -1 means no end has
		 * been recorded.
		 */
		public static final int END_STATUS_SUCCESS = 1;
		public static final int END_STATUS_FAIL = 2;
		public static final int END_STATUS_SUSPEND = 3;

		/**
		 * Stored in status_recent_method once end has recorded a result; the field is -1 until
		 * then.
		 */
		public static final int METHOD_END = 1;

		public int status_recent_method;
		public int status_end;

		public XidStatus() {
			reset();
		}

		public void reset() {
			status = STATUS_NO_TRANSACTION;
			status_end = -1;
			status_recent_method = -1;
		}

		public void setStatus(int _status) {
			this.status = _status;
		}

		public void setStatus_END(int _status_end) {
			this.status_end= _status_end;
			this.status_recent_method = METHOD_END;
		}
	}

}
