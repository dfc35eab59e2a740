/*
 * Wraps a JMSXAResource for enlistment with the transaction manager, passing commit, prepare and
 * rollback through to the inherited resource. XAExceptions from the resource propagate unchanged.
 * Any other throwable is wrapped in a JeusXAException with its own code (4907, 4908 or 4909), so
 * callers of these three methods only ever see XAException.
 */
package jeus.jms.common.jms.session.tx;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;
import jeus.util.Logger;

public class JMSSessionXAResourceWrapper extends XAResourceWrapper {

	private JMSSessionTransactionHandler handler;

	public JMSSessionXAResourceWrapper(XAResource resource,
			JMSSessionTransactionHandler handler) {
		super(resource);
		this.handler = handler;
	}

	public void enforceEnd() {
		// Ends the branch while it is in a transaction. The handler is cleared either way, even if
		// end throws, so the session can enlist again.
		if (inTx) {
			try {
				end(xid, XAResource.TMSUCCESS);
			} catch (Throwable t) {
				Logger.log(4906, t, 3);
			} finally {
				handler.enforceEnd();
			}
		} else
			handler.enforceEnd();
	}

	public void commit(Xid tpxid, boolean onePhase) throws XAException {
		try {
			resource.commit(tpxid, onePhase);
		} catch (XAException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new JeusXAException(4907, t);
		}
	}

	public int prepare(Xid tpxid) throws XAException {
		// The -100 start value is never returned: either prepare assigns answer or one of the
		// catch blocks throws.
		int answer = -100;
		try {
			answer = resource.prepare(tpxid);
		} catch (XAException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new JeusXAException(4908, t);
		}
		return answer;
	}

	public void rollback(Xid tpxid) throws XAException {
		try {
			resource.rollback(tpxid);
		} catch (XAException ex) {
			throw ex;
		} catch (Throwable t) {
			throw new JeusXAException(4909, t);
		}
	}
}
