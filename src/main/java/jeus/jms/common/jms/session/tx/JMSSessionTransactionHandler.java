/*
 * Enlists a JMS session in the transaction manager's current transaction, at most once until
 * enforceEnd clears it. By default it registers a local wrapper that drives the session's own
 * commit and rollback. When SessionImpl.forceGlobalTx is set, or registering the local wrapper
 * throws, it enlists an XA wrapper over a JMSXAResource instead. Both wrappers call back into
 * enforceEnd, which resets xaRsc so that the next enlistXAResource call enlists again.
 */
package jeus.jms.common.jms.session.tx;

import javax.jms.JMSException;
import javax.transaction.xa.XAResource;

import jeus.jms.common.jms.session.SessionImpl;
import jeus.transaction.resources.LocalXAResourceWrapper;
import jeus.transaction.TransactionImpl;
import jeus.transaction.TransactionManagerImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;

public class JMSSessionTransactionHandler {
	private SessionImpl Ses;

	/**
	 * Non-null while enlisted. It holds whichever wrapper was registered and also serves as the
	 * enlisted flag read by isEnlistedBeforeEnd and enlistXAResource.
	 */
	private XAResource xaRsc = null;

	public JMSSessionTransactionHandler(SessionImpl Ses) {
		this.Ses = Ses;
	}

	public boolean isEnlistedBeforeEnd() {
		return xaRsc != null;
	}

	public void enlistXAResource() throws JMSException {
		if (xaRsc != null)
			return;

		TransactionImpl tx = null;
		boolean globalXaTried = false;

		try {
			tx = (TransactionImpl) TransactionManagerImpl.txManager
					.getTransaction();
			// With no current transaction nothing is enlisted and xaRsc stays null, so a later
			// call tries again.
			if (tx == null)
				return;

			if (SessionImpl.forceGlobalTx) {
				Logger.directLog("[JMS] JMSSesTxHandler only globalTx is allowed");
				setXAResource(tx);
				globalXaTried = true;
			} else {

				xaRsc = new JMSSessionLocalXAResourceWrapper(Ses, this);
				tx.setLocalXAResource((LocalXAResourceWrapper) xaRsc);
				Logger.directLog("[JMS] JMSSesTxHandler setLocalXAResource done");
			}

		} catch (Throwable ex) {
			// A failure of setXAResource in the forced path is also caught here, so it is logged
			// but not rethrown. Only the fallback call below can throw out of this method.
			Logger.log(4901, ex, 2);

			// fall back to a global XA resource if the local one could not be set
			if ((tx != null) && !globalXaTried) {
				Logger.directLog("[JMS] JMSSesTxHandler trying setXAResource again");
				setXAResource(tx);
				Logger.directLog("[JMS] JMSSesTxHandler setXAResource is done");
			}
		}

		if(tx != null && Logger.logLevel >= 3)
			Logger.log(4903, tx.getGTID().toString(), 3);
	}

	/**
	 * Wraps a new JMSXAResource for this session and enlists it. On failure the error is logged
	 * and rethrown as a JMSException carrying message 4901.
	 */
	private void setXAResource(TransactionImpl tx) throws JMSException {
		try {
			xaRsc = new JMSSessionXAResourceWrapper(new JMSXAResource(Ses),
					this);
			tx.enlistResource(xaRsc);
			Logger.directLog("[JMS] JMSSesTxHandler enlistResource XA done");
		} catch (Exception ex) {
			Logger.log(4901, ex, 2);
			throw new JMSException(ErrorMsgManager
					.getLocalizedString(4901));
		}
	}

	/**
	 * Called by the wrappers when the branch ends; clearing the reference lets the next
	 * enlistXAResource enlist anew.
	 */
	public void enforceEnd() {
		xaRsc = null;
	}
}
