/*
 * An abstract base for XAResource wrappers around local resources. Each XA method it implements
 * throws a JeusXAException with its own code, except setTransactionTimeout. commit, rollback and
 * enforceEnd are left to subclasses.
 */
package jeus.transaction;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public abstract class LocalXAResourceWrapper implements XAResource {
	public void end(Xid xid, int flags) throws XAException {
		throw new JeusXAException(6181);
	}

	public void forget(Xid xid) throws XAException {
		throw new JeusXAException(6182);
	}

	public int getTransactionTimeout() throws XAException {
		throw new JeusXAException(6183);
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		throw new JeusXAException(6184);
	}

	public int prepare(Xid xid) throws XAException {
		throw new JeusXAException(6185);
	}

	public Xid[] recover(int flag) throws XAException {
		throw new JeusXAException(6186);
	}

	/**
	 * Returns true without storing the timeout, so getTransactionTimeout still throws.
	 */
	public boolean setTransactionTimeout(int seconds) throws XAException {
		return true;
	}

	public void start(Xid xid, int flags) throws XAException {
		throw new JeusXAException(6188);
	}

	public abstract void enforceEnd();
}
