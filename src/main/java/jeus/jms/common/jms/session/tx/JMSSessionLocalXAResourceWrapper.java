/*
 * Connects a JMS session's local transaction to the transaction manager's local-resource slot.
 * Commit and rollback go straight to the session's own commit and rollback. enforceEnd hands off
 * to the transaction handler, which then drops its enlisted resource.
 */
package jeus.jms.common.jms.session.tx;

import javax.jms.Session;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import jeus.transaction.JeusXAException;
import jeus.transaction.resources.LocalXAResourceWrapper;

public class JMSSessionLocalXAResourceWrapper extends LocalXAResourceWrapper {
	private Session Ses;
	private JMSSessionTransactionHandler handler;

	public JMSSessionLocalXAResourceWrapper(Session Ses,
			JMSSessionTransactionHandler handler) {
		this.Ses = Ses;
		this.handler = handler;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		// Only one-phase commit is accepted: a two-phase request fails with 4910 before the
		// session is touched, and a session failure is wrapped as 4911.
		if (!onePhase) {
			throw new JeusXAException(4910);
		}
		try {
			Ses.commit();
		} catch (Throwable t) {
			throw new JeusXAException(4911, t);
		}
	}

	public void rollback(Xid xid) throws XAException {
		try {
			Ses.rollback();
		} catch (Throwable t) {
			throw new JeusXAException(4912, t);
		}
	}

	public void enforceEnd() {
		handler.enforceEnd();
	}
	
	public String toString(){
		return new StringBuffer()
		.append(Ses == null ? " Ses null" : Ses.toString())
		.append(", ")
		.append(handler)
		.append(", ")
		.append(super.toString())
		.toString();
		
	}
}
