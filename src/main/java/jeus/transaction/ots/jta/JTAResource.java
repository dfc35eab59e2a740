/*
 * Adapts a CORBA CosTransactions Resource to the XAResource contract, so that XA-style prepare,
 * commit and rollback calls reach the wrapped Resource. Its votes and exceptions are turned into
 * XA return values and error codes. The Xid argument is ignored throughout: every call goes to the
 * one Resource given at construction. Timeout, recovery, start, end, forget and enforceEnd calls
 * do nothing or report fixed values.
 */
package jeus.transaction.ots.jta;

import java.util.logging.Level;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.resources.JeusXAResource;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager1;

import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CosTransactions.HeuristicCommit;
import org.omg.CosTransactions.HeuristicHazard;
import org.omg.CosTransactions.HeuristicMixed;
import org.omg.CosTransactions.HeuristicRollback;
import org.omg.CosTransactions.Resource;
import org.omg.CosTransactions.Vote;

public class JTAResource implements JeusXAResource {
	private Resource resource;
	private static final JeusLogger logger =
		(JeusLogger) JeusLogger.getLogger("jeus.transaction.ots");

	public JTAResource (Resource rs) {
		resource = rs;
	}

	public int getTransactionTimeout() throws XAException {
		return 0;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return false;
	}

	/**
	 * Two adapters count as the same resource manager only when their CORBA references are
	 * equivalent per _is_equivalent; any other XAResource type gives false.
	 */
	public boolean isSameRM(XAResource xaResource) throws XAException {
		if (xaResource instanceof JTAResource) {
			JTAResource jtaR = (JTAResource) xaResource;
			return resource._is_equivalent(jtaR.getRealResource());
		}

		return false;
	}

	public org.omg.CORBA.Object getRealResource() {
		return resource;
	}

	/**
	 * Always reports no in-doubt branches, so recovery scans find nothing through this adapter.
	 */
	public Xid[] recover(int flag) throws XAException {
		return new Xid[0];
	}

	public int prepare(Xid xid) throws XAException {
		Vote v;

		try {
			v = resource.prepare();
		} catch (Throwable t) {
			// Any Throwable, runtime CORBA exceptions included, is logged and rethrown as a
			// message-only XAException.
			if (logger.isLoggable(JeusMessage_Manager1._463_LEVEL))
				logger.log(JeusMessage_Manager1._463_LEVEL,
				JeusMessage_Manager1._463, t);
			throw new XAException("fail to prepare : " + t.toString());
		}

		// Maps the CORBA vote to XA: VoteCommit gives 0 (XA_OK), VoteReadOnly gives 3 (XA_RDONLY),
		// and VoteRollback throws XA_RBROLLBACK.
		switch (v.value()) {
			case Vote._VoteCommit:
				return 0;
			case Vote._VoteRollback:
				throw new XAException(XAException.XA_RBROLLBACK);
			case Vote._VoteReadOnly:
				return 3;
		}
		// Reached only for a vote value outside the three handled cases.
		throw new XAException("fail to prepare");
	}

	public void forget(Xid xid) throws XAException {
	}

	public void rollback(Xid xid) throws XAException {
		try {
			resource.rollback();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_Manager1._464_LEVEL))
				logger.log(JeusMessage_Manager1._464_LEVEL,
				JeusMessage_Manager1._464, t);
			throw new XAException(t.toString());
		}
	}

	public void end(Xid xid, int flags) throws XAException {
	}

	public void start(Xid xid, int flags) throws XAException {
	}

	/**
	 * The isOnePhase flag picks commit_one_phase or the second-phase commit on the Resource.
	 */
	public void commit(Xid xid, boolean isOnePhase) throws XAException {
		try {
			if (isOnePhase == true)
				resource.commit_one_phase();
			else
				resource.commit();
		} catch (Throwable t) {
			logger.log(Level.FINER, "Exception occurred in resource commit method", t);
			// For example, a HeuristicMixed from the Resource becomes XA_HEURMIX, and any other
			// failure, such as a CORBA system exception other than TRANSACTION_ROLLEDBACK, becomes
			// XAER_RMFAIL.
			XAException xae = new XAException(t.toString());
			// The commit failure is reported with the code matching its outcome.
			if (t instanceof HeuristicRollback)
				xae.errorCode = XAException.XA_HEURRB;
			else if (t instanceof HeuristicMixed)
				xae.errorCode = XAException.XA_HEURMIX;
			else if (t instanceof HeuristicHazard)
				xae.errorCode = XAException.XA_HEURHAZ;
			else if (t instanceof HeuristicCommit)
				xae.errorCode = XAException.XA_HEURCOM;
			else if (t instanceof TRANSACTION_ROLLEDBACK)
				xae.errorCode = XAException.XA_RBROLLBACK;
			else
				xae.errorCode = XAException.XAER_RMFAIL;
			throw xae;
		}
	}

	/**
	 * Does nothing, because no XA branch is started or ended on the Resource.
	 */
	public void enforceEnd() {
	}
}
