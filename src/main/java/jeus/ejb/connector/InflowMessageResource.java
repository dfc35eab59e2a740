/*
 * Wraps an XAResource so commit, prepare and rollback go straight to it. An XAException is passed
 * through unchanged and any other Throwable becomes a JeusXAException with a code for that
 * operation.
 */
package jeus.ejb.connector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.XAResourceWrapper;

public class InflowMessageResource extends XAResourceWrapper {
	
	public InflowMessageResource(XAResource res) {
		super(res);
	}

	public void commit(Xid xid, boolean flag) throws XAException {
		try {
			resource.commit(xid, flag);
		}
		catch (XAException xae) {
			throw xae;
		}
		catch (Throwable th) {
			throw new JeusXAException(14040, th);
		}
	}

	public int prepare(Xid xid) throws XAException {
		// The -100 start value is never returned, since the call either sets result or throws.
		int result = -100;
		try {
		    result =  resource.prepare(xid);
		} catch (XAException xae) {
			    throw xae;
		} catch (Throwable th) {
			throw new JeusXAException(14042, th);
		}
		return result;
	}

	public void rollback(Xid xid) throws XAException {
		try {
			resource.rollback(xid);
		} catch (XAException xae) {
			throw xae;
		} catch (Throwable th) {
			throw new JeusXAException(14043, th);
		}
	}
}
