/*
 * Wraps an XAResource and forwards each XA call to it while tracking whether a branch is open.
 * start records the Xid and sets inTx, and end clears inTx. enforceEnd uses that state to close an
 * open branch with TMSUCCESS, logging any failure instead of throwing it. isSameRM unwraps its
 * argument, so two wrappers compare their delegates.
 */
package jeus.transaction;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.util.Logger;

/**
 * The wrapper class for delegating all function calls to {@link javax.transaction.xa.XAResource}.
 */
public class XAResourceWrapper implements XAResource {
	protected XAResource resource;

	/**
	 * Set only after the delegate's start returns, so a failed start leaves it false.
	 */
	protected boolean inTx = false;

	protected Xid xid = null;

	public XAResourceWrapper(XAResource resource) {
		this.resource = resource;
	}

	public void enforceEnd() {
		try {
			if (inTx)
				end(xid, XAResource.TMSUCCESS);
		} catch (Throwable t) {
			Logger.log(9101, t, 3);
		}
	}

	public void end(Xid xid, int flags) throws XAException {
		try {
			resource.end(xid, flags);
		} finally {
			// In finally so the wrapper counts as outside the branch even when the delegate's end
			// throws; xid keeps its last value.
			inTx = false;
		}
	}

	public void forget(Xid xid) throws XAException {
		resource.forget(xid);
	}

	public void rollback(Xid xid) throws XAException {
		resource.rollback(xid);
	}

	public int getTransactionTimeout() throws XAException {
		return resource.getTransactionTimeout();
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		// The argument must be an XAResourceWrapper; the cast takes its delegate for the
		// comparison.
		return resource.isSameRM(((XAResourceWrapper) xares).getDelegate());
	}

	public Xid[] recover(int flag) throws XAException {
		return resource.recover(flag);
	}

	public int prepare(Xid xid) throws XAException {
		return resource.prepare(xid);
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return resource.setTransactionTimeout(seconds);
	}

	public void start(Xid xid, int flags) throws XAException {
		resource.start(xid, flags);
		inTx = true;
		this.xid = xid;
	}

	public void commit(Xid xid, boolean b) throws XAException {
		resource.commit(xid, b);
	}

	public XAResource getDelegate() {
		return resource;
	}

	public boolean inTx() {
		return inTx;
	}

	public Xid getXID() {
		return xid;
	}
}
